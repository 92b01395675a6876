package de.velmefen.android.ernaehrungspyramide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Process-wide cache of the pyramid's bitmaps, decoded from their drawables and scaled to a width.
 * Used on the UI thread only.
 */
public class PyramidCache {

    private static final String TAG = "PyramidCache";
    /**
     * Not synchronized; getInstance relies on the UI thread rule too.
     */
    private static PyramidCache instance;
    /**
     * Keyed by drawable id and width; the pyramid asks for about 20 distinct bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    public static PyramidCache getInstance() {
        if (instance == null) {
            instance = new PyramidCache();
        }
        return instance;
    }

    /**
     * Returns the drawable scaled to the given width with its aspect ratio kept. A width of 0 or
     * less (the pyramid asks for that before its first layout) gives the bitmap unscaled. The
     * density is not needed, decodeResource already applies the screen density.
     */
    public Bitmap getBitmapById(Context context, int drawableId, int width, float density) {
        // The width is part of the key, so each width is decoded and cached separately, and width
        // 0 caches the unscaled bitmap.
        String key = drawableId + "_" + width;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            if (bitmap == null) {
                Rlog.e(TAG, "cannot decode drawable " + drawableId);
                // Nothing is cached on failure, so the next call tries to decode again.
                return null;
            }
            if (width > 0) {
                // Example: 400 x 600 scaled to width 200 gives 600 * 200 / 400 = 300. The max
                // keeps a very flat picture at least 1 pixel high.
                int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            cache.put(key, bitmap);
        }
        return bitmap;
    }
}
