// Stand-in for the EasyImage library (pl.aprilapps.easyphotopicker), which is not served; this
// holds only what the app calls, on the platform's gallery and camera intents.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the gallery or the camera and hands the picture back as a File.
 * <p>
 * Pictures are written to the folder {@value #FOLDER} in the app's cache dir; the camera writes
 * there through the FileProvider whose authority is the package name. The settings and the state
 * of an open request are kept in shared preferences, so they outlive the activity.
 */
public class EasyImage {

    private static final String TAG = "EasyImage";

    /** Own request codes; the caller's codes (1337-1339 in AddActivity) are left alone. */
    private static final int REQUEST_GALLERY = 0x4a10;
    private static final int REQUEST_CAMERA = 0x4a11;

    private static final String FOLDER = "EasyImage";
    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_COPY_PICKED = "copy picked to public gallery";
    private static final String KEY_COPY_TAKEN = "copy taken to public gallery";
    private static final String KEY_MULTIPLE = "allow multiple pick";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera file";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /**
     * The settings of one app, stored at once.
     */
    public static class Configuration {

        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        public Configuration setCopyPickedImagesToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_PICKED, copy).apply();
            return this;
        }

        public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
            prefs(context).edit().putBoolean(KEY_COPY_TAKEN, copy).apply();
            return this;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allow) {
            prefs(context).edit().putBoolean(KEY_MULTIPLE, allow).apply();
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context.getApplicationContext());
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, prefs(activity).getBoolean(KEY_MULTIPLE, false));
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void openCamera(Activity activity, int type) {
        File photo = new File(folder(activity), "photo_" + System.currentTimeMillis() + ".jpg");
        prefs(activity).edit().putInt(KEY_TYPE, type)
                .putString(KEY_CAMERA_FILE, photo.getAbsolutePath()).apply();
        // The content URI comes from the FileProvider whose authority is the app's package name
        // alone, unlike the EasyImage library, which declares its own provider with the authority
        // of the package name plus ".easyphotopicker.fileprovider".
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName(), photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Hands the result of a request started here to the callbacks; other request codes are
     * ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data,
            Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) return;

        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        if (requestCode == REQUEST_CAMERA) {
            File photo = new File(prefs.getString(KEY_CAMERA_FILE, ""));
            prefs.edit().remove(KEY_CAMERA_FILE).apply();
            if (resultCode != Activity.RESULT_OK) {
                photo.delete();
                callbacks.onCanceled(ImageSource.CAMERA, type);
            } else if (!photo.isFile() || photo.length() == 0) {
                callbacks.onImagePickerError(new IOException("The camera returned no photo"), ImageSource.CAMERA, type);
            } else {
                if (prefs.getBoolean(KEY_COPY_TAKEN, false)) {
                    copyToPublicGallery(activity, photo);
                }
                List<File> files = new ArrayList<>();
                files.add(photo);
                callbacks.onImagesPicked(files, ImageSource.CAMERA, type);
            }
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data != null ? data.getClipData() : null;
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty()) throw new IOException("No picture was picked");

            List<File> files = new ArrayList<>();
            for (Uri uri : uris) {
                File file = copyToFile(activity, uri);
                if (prefs.getBoolean(KEY_COPY_PICKED, false)) {
                    copyToPublicGallery(activity, file);
                }
                files.add(file);
            }
            callbacks.onImagesPicked(files, ImageSource.GALLERY, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    private static File copyToFile(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(folder(context), "picked_" + System.nanoTime() + "." + (extension != null ? extension : "jpg"));
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        try {
            copy(in, new FileOutputStream(file));
        } finally {
            in.close();
        }
        return file;
    }

    /**
     * Adds a copy of the picture to the public Pictures folder. A failure is only logged, as the
     * picture itself was got.
     */
    private static void copyToPublicGallery(Context context, File file) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType != null ? mimeType : "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The copy goes straight into the public Pictures folder, unlike the EasyImage
                // library, which puts it in a subfolder of Pictures named after its images folder
                // setting.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = uri != null ? resolver.openOutputStream(uri) : null;
            if (out == null) throw new IOException("No gallery entry");
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Copy to the public gallery failed", e);
        }
    }

    /** Copies and closes the output. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    private static File folder(Context context) {
        File folder = new File(context.getCacheDir(), FOLDER);
        folder.mkdirs();
        return folder;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
