/*
 * Polls every 200 ms and shows the activity's ad view while the game view's isResumable() returns
 * true, hiding it otherwise.
 */
package com.dorbevex.game.thecircus;

import android.view.View;

final class AdVisibilityTask implements Runnable {

	private GameActivity activity;

	AdVisibilityTask(final GameActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// It is rescheduled before anything else, so polling goes on until GameActivity removes
		// the callback in onPause.
		activity.handler.postDelayed(this, 200);
		if(activity.gameView.isResumable()) {
			if(activity.adView.getVisibility() == View.GONE) {
				activity.adView.setVisibility(View.VISIBLE);
			}
		} else {
			if(activity.adView.getVisibility() == View.VISIBLE) {
				activity.adView.setVisibility(View.GONE);
			}
		}
	}
}
