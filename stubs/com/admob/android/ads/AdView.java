/*
 * Stand-in for the ad SDK's banner view, which no registry serves: a plain empty view that takes
 * the calls the game makes. It loads and shows no ads and uses no network.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private int refreshSeconds;

    public AdView(final Context context) {
        super(context);
    }

    /** Takes the banner's refresh interval in seconds; nothing is ever refreshed here. */
    public void a(final int seconds) {
        refreshSeconds = seconds;
    }
}
