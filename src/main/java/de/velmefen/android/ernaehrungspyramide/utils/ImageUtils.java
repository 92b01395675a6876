package de.velmefen.android.ernaehrungspyramide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for the pictures of own foods.
 */
public class ImageUtils {
    private static final String TAG = Global.LOG_PREFIX + "ImageUtils";

    /**
     * @return the picture behind the uri, cropped to a square and scaled to size x size, or null
     * if it cannot be read
     */
    public static Bitmap createFoodImage(Context ctx, Uri uri, int size) {
        // A missing file throws FileNotFoundException, an IOException, so it also gives null;
        // try-with-resources closes the stream on every path.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data that is not a picture.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // extractThumbnail crops the centre to the square before scaling.
            return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
        } catch (IOException e) {
            Rlog.e(TAG, e);
            return null;
        }
    }

    /**
     * Renames the stored picture "<oldId>_300.jpg" of an own food to "<newId>_300.jpg"; does
     * nothing if there is none.
     */
    public static void renameFoodPic(Context ctx, long oldId, long newId) {
        File oldFile = new File(ctx.getFilesDir(), oldId + "_300.jpg");
        // A failed rename is only logged; the picture stays under the old id.
        if (oldFile.exists() && !oldFile.renameTo(new File(ctx.getFilesDir(), newId + "_300.jpg"))) {
            Rlog.d(TAG, "Could not rename " + oldFile);
        }
    }
}
