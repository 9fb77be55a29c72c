package lorrebex.h5framework.com.helper.filepicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lorrebex.h5framework.com.helper.MyUtil;

public class FileUtils {

    /**
     * Copies a picked document into the cache folder, where the page reaches it through
     * "http://blob/<path>".
     *
     * @param withBytes also give the content in Base64
     * @return the file's info, or null when the document cannot be read
     */
    public static FileInfo openFileStream(Context context, Uri uri, boolean withBytes) {
        String name = getDisplayName(context, uri);
        File file = new File(context.getCacheDir(), MyUtil.md5(uri.toString()) + "_" + name);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             FileOutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                if (withBytes) {
                    content.write(buffer, 0, len);
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        String bytes = withBytes ? Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP) : null;
        return new FileInfo(file.getPath(), uri.toString(), file.length() / 1024, bytes, name);
    }

    /**
     * The document's display name, else the last segment of its uri.
     */
    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return new File(uri.getPath() == null ? "file" : uri.getPath()).getName();
    }
}
