/*
 * Hosts the game in a full-screen window that keeps the screen on, showing the layout's
 * GameSurfaceView with an ad view added at the top center of the main RelativeLayout. The
 * lifecycle callbacks drive the view: onResume starts it running and begins the ad visibility
 * polling. onPause pauses the game, stops it and cancels the polling, and onDestroy stops it
 * again. Key presses go to the game view first and fall through to the default handling only when
 * the view declines them.
 */
package com.dorbevex.game.thecircus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdView;
import com.admob.android.ads.ak;

public class GameActivity extends Activity {

    GameSurfaceView gameView;

    AdView adView;

    /**
     * It is created along with the activity on the main thread, so the ad task it runs may change
     * views.
     */
    Handler handler = new Handler();
    /**
     * It is built in a field initializer that holds this activity before onCreate sets gameView
     * and adView, so it must not run before onCreate; it is first posted in onResume.
     */
    private Runnable adRefresher = new AdVisibilityTask(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        ak.b("YOUR_ADMOB_PUBLISHER_ID");
        ak.c();

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.main);

        gameView = (GameSurfaceView) findViewById(R.id.gameview);
        adView = new AdView(this);
        adView.a(30);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout)findViewById(R.id.main)).addView(adView, layout);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.v(getClass().getName(), "onDestroy");
        gameView.setRunning(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A false result from gameView means the key was not handled, so the Activity's default
        // behavior applies.
        if(!gameView.onKeyDown(keyCode, event))
            return super.onKeyDown(keyCode, event);

        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.v(getClass().getName(), "onPause()");

        gameView.pauseGame();
        gameView.setRunning(false);
        handler.removeCallbacks(adRefresher);
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.v(getClass().getName(), "onResume()");

        gameView.setRunning(true);
        handler.post(adRefresher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        Log.w(getClass().getName(), "SIS called");

    }
}
