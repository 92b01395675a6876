package de.velmefen.android.ernaehrungspyramide.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for the app version, the cache and sharing.
 */
public class SystemHelper {
    private static final String TAG = Global.LOG_PREFIX + "SystemHelper";
    private static final String SHARE_IMAGE_FILE_NAME = "share.png";

    /**
     * @return the app version stored by storeAppVersion, or -1 if none was stored
     */
    public static int getStoredAppVersion(Context ctx) {
        // -1 also comes back when storeAppVersion stored a failed lookup.
        return ctx.getSharedPreferences(Global.SHARED_PREFS, Context.MODE_PRIVATE).getInt(Global.PROPERTY_APP_VERSION, -1);
    }

    /**
     * @return the versionCode of the running app
     */
    public static int getCurrentAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Rlog.e(TAG, e);
            return -1;
        }
    }

    public static void storeAppVersion(Context ctx) {
        ctx.getSharedPreferences(Global.SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(Global.PROPERTY_APP_VERSION, getCurrentAppVersion(ctx)).apply();
    }

    /**
     * Deletes the contents of the app's cache dir, where the image cache lives.
     */
    public static void deleteCache(Context ctx) {
        try {
            // Only the contents go; the cache dir itself stays.
            deleteContents(ctx.getCacheDir());
        } catch (Exception e) {
            Rlog.e(TAG, e);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or an I/O error.
        if (files == null) return;
        for (File f : files) {
            // A directory is emptied first, since deleting a non-empty directory fails; failed
            // deletes are ignored.
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    /**
     * Draws the view into a PNG in the external cache dir and shares it with ACTION_SEND. Each
     * text may be null.
     */
    public static void shareView(Activity activity, View view, String subject, String text, String chooserTitle) {
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Always the same name, so each share overwrites the previous picture.
        File file = new File(activity.getExternalCacheDir(), SHARE_IMAGE_FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Rlog.e(TAG, e);
            return;
        }
        Uri uri = FileHelper.getFileUriForSharing(activity, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent, subject, text, chooserTitle);
    }

    /**
     * Shares the content as text with ACTION_SEND; a given text goes before it. Each of the
     * other strings may be null.
     */
    public static void shareString(Activity activity, String content, String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Example: text "Hi" and content "X" give "Hi\nX".
        share(activity, intent, subject, text == null ? content : text + "\n" + content, chooserTitle);
    }

    private static void share(Activity activity, Intent intent, String subject, String text, String chooserTitle) {
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
