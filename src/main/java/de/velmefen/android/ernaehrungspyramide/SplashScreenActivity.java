/*
 * Shows the splash layout, runs the data provider's startup and the startup badge checks, then
 * after 2.5 seconds opens MainActivity and finishes itself.
 */
package de.velmefen.android.ernaehrungspyramide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.utils.Global;

public class SplashScreenActivity extends BaseActivity {

    private final String TAG = Global.LOG_PREFIX + this.getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        launchNextActivity();
    }

    /**
     * Starts up the data provider and opens the main screen after a short delay.
     */
    public void launchNextActivity() {
        // Both calls run on the main thread before the delay is scheduled.
        DataProvider.getInstance(this).onStartUp();
        BadgeManager.checkAllStartupBadges(this);

        Handler h = new Handler();
        h.postDelayed(() -> {
            // ---------------
            // Go to home screen
            //
            Intent i = new Intent(getBaseContext(), MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is reused through
            // onNewIntent instead of being created twice, and finish removes the splash from the
            // back stack.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }, 2500L);
    }
}
