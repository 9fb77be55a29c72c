/*
 * Copies a file on disk into the shared media store as a new picture or video entry. Both public
 * methods pass their MediaStore collection and standard folder to one private routine. It inserts
 * a row named after the file, streams the file's bytes into it, and deletes the row again when
 * copying fails, so a failed save leaves no empty entry. The result is true only when the whole
 * file was written.
 */
package lorrebex.h5framework.com.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存到相册: puts a downloaded file into the device's pictures or videos through MediaStore.
 */
public class SaveUtils {

    public static boolean saveImgFileToAlbum(Activity activity, String path) {
        return save(activity, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES);
    }

    public static boolean saveVideoToAlbum(Activity activity, String path) {
        return save(activity, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES);
    }

    private static boolean save(Activity activity, String path, Uri collection, String directory) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, DownloadFile.getMimeType(path));
        // RELATIVE_PATH exists only from Android 10 (Q); on older versions the media store chooses
        // the folder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        }
        ContentResolver resolver = activity.getContentResolver();
        // insert gives null when the provider refuses the row; nothing was created then, so there
        // is nothing to delete.
        Uri item = resolver.insert(collection, values);
        if (item == null) {
            return false;
        }
        // Both streams are closed by try-with-resources before the catch block runs, so the delete
        // below acts on a row whose output is already closed.
        try (InputStream input = new FileInputStream(file);
             OutputStream output = resolver.openOutputStream(item)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removing the half-written row keeps a broken entry out of the gallery.
            resolver.delete(item, null, null);
            return false;
        }
    }
}
