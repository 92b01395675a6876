/*
 * Application subclass that on startup stores the application context and a private preferences
 * store in static fields, and sets Global.DEBUG from the COMPILE_MODE string resource, switching
 * Global.BASE_URL outside release builds. It then starts the notification alarm, turns badge
 * notifications off and empties the external cache directory. The static getters hand the context
 * and preferences to code that has no Context of its own, and both return null until onCreate has
 * run.
 */
package de.velmefen.android.ernaehrungspyramide;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.notifications.AidAlarmReceiver;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.io.File;

public class App extends Application {

    private String TAG = Global.LOG_PREFIX + getClass().getSimpleName();
    private static SharedPreferences sharedPreferences;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        sharedPreferences = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // set DEBUG flag in Global class
        if (getString(R.string.COMPILE_MODE).equalsIgnoreCase("release")){
            Global.DEBUG = false;
        } else {
            // Any COMPILE_MODE other than "release", compared ignoring case, counts as a
            // development build: "Release" turns debug off, while "debug" or an empty value
            // selects the development URL.
            Global.DEBUG = true;
            Global.BASE_URL = Global.BASE_URL_DEVELOPMENT;
        }

        logFirstDayOfWeek();

        // Alarm for Notifications
        AidAlarmReceiver.startAlarm(this);

        // badge notifications are switched off on every start
        Settings appSettings = new Settings();
        appSettings.setBadgeNotifications(false);

        deleteCacheDir();
    }

    /**
     * Delete the files in the external cache dir
     */
    private void deleteCacheDir() {
        File externalCacheDir = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and nothing is
        // deleted then.
        if (externalCacheDir == null) return;

        File[] files = externalCacheDir.listFiles();
        // listFiles returns null if the path is not a readable directory.
        if (files == null) return;

        // Only direct children are removed, because File.delete fails on a non-empty subdirectory
        // and its false result is ignored; an exception stops the loop, leaving later files in
        // place, and is logged.
        try {
            for (File f : files) {
                f.delete();
            }
        } catch (Exception e) {
            Rlog.e(TAG, e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is attached before onCreate, so classes from secondary dex files can be
        // loaded by the time onCreate runs.
        MultiDex.install(this);

    }

    /**************************************************************
    /* PREFERENCES
    /*************************************************************/

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static Context getAppContext() {
        return context;
    }


    /**************************************************************
    /* START
    /*************************************************************/
    /**
     * logs the configured first day of the week
     */
    private void logFirstDayOfWeek() {
        Settings settings = new Settings();
        int startOfWeek = settings.getFirstDayOfWeek();
        Rlog.d(TAG, "start of week: " + startOfWeek);
    }
}
