package lorrebex.h5framework.com.helper;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFile {

    public interface DownloadCallback {
        void onProgress(int progress);

        void onComplete(String path);

        void onFailure();
    }

    /**
     * Finds the MIME type from the URL's extension, lower-cased before lookup. Unknown extensions
     * give null.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public void download(final Activity activity, final String url, final DownloadCallback downloadCallback) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // Takes the text after the last dot and uses "tmp" if it is longer than four characters or
        // holds a "/". For example "a/b.mp4" gives "mp4", and "a.b/file?x=1" or "a.io/x" give "tmp".
        String[] _exts = url.split("\\.");
        String ext = _exts[_exts.length - 1];
        final String finalExt = ext.length() > 4 || ext.contains("/") ? "tmp" : ext;

        OkHttpClient client = new OkHttpClient();

        // enqueue runs the request on OkHttp's worker thread, so every DownloadCallback method is
        // called off the UI thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadCallback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status, such as 404, is a failed download: its page is not saved.
                if (!response.isSuccessful()) {
                    response.close();
                    downloadCallback.onFailure();
                    return;
                }
                // A response may carry no content type.
                MediaType type = response.body().contentType();
                final String mime = type == null ? "" : type.toString();
                final long total = response.body().contentLength();
                String ext = finalExt;
                // 扩展名无效时从 MIME 类型中取子类型
                if (ext.equals("tmp")) {
                    String[] split = mime.split("\\/");
                    if (split.length > 1) {
                        ext = split[1];
                    }
                }
                // Names the file with the MD5 of the URL plus the reported length. The same URL
                // and length always reuse and overwrite one cache file.
                String path = String.format("%s/%s.%s",
                        activity.getCacheDir(), MyUtil.md5(url + ":size:" + total), ext);
                try (InputStream input = response.body().byteStream();
                     FileOutputStream output = new FileOutputStream(path);
                ) {
                    // Reads in 100 KB chunks and reports progress after each chunk.
                    byte[] buffer = new byte[100 * 1024];
                    int len;
                    int sum = 0;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                        sum += len;
                        // Percent of the reported length, e.g. 51200 of 204800 bytes gives 25.
                        // Without a reported length (-1) no progress is known.
                        if (total > 0) downloadCallback.onProgress((int) (sum * 1.0f / total * 100));
                    }
                    downloadCallback.onComplete(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadCallback.onFailure();
                }
            }
        });
    }
}
