/*
 * Exercises the file bridges against Robolectric shadows and a local HTTP server. "js_system"
 * downloads into the cache directory and, for image responses, also inserts into the MediaStore
 * images collection. "js_filepicker" copies one or several picked documents into the cache and
 * answers their details. "js_video" reads frames, metadata and trimmed tracks. Every result is
 * read back through H5.answer or H5.answers.
 */
package lorrebex.h5framework.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import lorrebex.h5framework.com.javascript.FilePicker;
import lorrebex.h5framework.com.javascript.Video;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5.RecordingWebView.class)
public class FilesTest {
    private final MainActivity screen = H5.open("http://127.0.0.1/index.html");

    @Test
    public void downloadReportsProgressCompletesInTheCacheAndSavesImagesToTheAlbum() throws Exception {
        // Seven bytes are served as the response body and compared back byte for byte after the
        // download and after the album save.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Port 0 lets the system pick a free port; the URL reads it back from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        // Serves the same body with no Content-Type header, to show that a download still
        // completes when the type is unknown.
        server.createContext("/untyped", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.createContext("/missing.png", exchange -> {
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Whatever the album save writes to this MediaStore item URI is captured in album and
        // compared with png below.
        shadowOf(screen.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            lorrebex.h5framework.com.javascript.System js = H5.bridge(screen, "js_system");
            js.downloadFile("{\"url\":\"" + url + "/pic.png\",\"progress\":\"p\",\"complete\":\"c\",\"fail\":\"f\"}");
            // The complete answer is a JSON string literal; wrapping it in brackets lets JSONArray
            // parse and unquote it into a plain path.
            String path = new JSONArray("[" + H5.answer("c") + "]").getString(0);
            assertEquals("100", H5.answer("p"));
            // The download is written directly into the screen's cache directory, not into a
            // subfolder of it.
            assertEquals(screen.getCacheDir(), new File(path).getParentFile());
            assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
            // An image/png response produces one insert into the external images collection,
            // carrying the response's MIME type.
            ShadowContentResolver.InsertStatement insert = shadowOf(screen.getContentResolver()).getInsertStatements().get(0);
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
            assertArrayEquals(png, album.toByteArray());
            js.downloadFile("{\"url\":\"" + url + "/untyped\",\"complete\":\"u\"}");
            assertArrayEquals(png, Files.readAllBytes(new File(new JSONArray("[" + H5.answer("u") + "]").getString(0)).toPath()));
            // A 404 answers "{}" on fail and never answers complete.
            js.downloadFile("{\"url\":\"" + url + "/missing.png\",\"complete\":\"c404\",\"fail\":\"f404\"}");
            assertEquals("{}", H5.answer("f404"));
            assertTrue(H5.answers("c404").isEmpty());

            // Once the server is stopped the request cannot connect, and that failure is answered
            // the same way as a 404.
            server.stop(0);
            js.downloadFile("{\"url\":\"" + url + "/gone.png\",\"complete\":\"c2\",\"fail\":\"f2\"}");
            assertEquals("{}", H5.answer("f2"));
        } finally {
            // Stops the server even when an assertion fails earlier.
            server.stop(0);
        }
    }

    @Test
    public void openViewPicksSeveralOneOrNoFile() throws Exception {
        Uri first = document("a.txt", "first");
        Uri second = document("b.txt", "second");
        FilePicker js = H5.bridge(screen, "js_filepicker");

        // With multiple set to true, the picker Intent asks for several documents through
        // EXTRA_ALLOW_MULTIPLE.
        js.openView("{\"multiple\":true,\"callback\":\"files\",\"cancel\":\"none\"}");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        // A multiple pick comes back as ClipData items, one for each document, rather than as the
        // Intent's data.
        picked.setClipData(new ClipData("docs", new String[]{"text/plain"}, new ClipData.Item(first)));
        picked.getClipData().addItem(new ClipData.Item(second));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        // The answer is the text of a call to "__fjsdk_callback__files__" with a JSON array
        // argument; each entry is a cache copy of the picked document, and its identifier is the
        // source URI.
        JSONArray files = new JSONArray(unwrap(H5.answer("files"), "__fjsdk_callback__files__"));
        assertEquals(2, files.length());
        assertEquals(screen.getCacheDir(), new File(files.getJSONObject(0).getString("path")).getParentFile());
        assertEquals("first", read(files.getJSONObject(0).getString("path")));
        assertEquals("second", read(files.getJSONObject(1).getString("path")));
        assertEquals(second.toString(), files.getJSONObject(1).getString("identifier"));

        js.openView("{\"callback\":\"file\"}");
        pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A single pick comes back in the Intent's data; its answer is one object whose name is
        // the document's last path segment.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(first));
        JSONObject file = new JSONObject(unwrap(H5.answer("file"), "__fjsdk_callback__file__"));
        assertEquals("a.txt", file.getString("name"));

        js.openView("{\"cancel\":\"cancelled\"}");
        pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled pick answers "{}" on the cancel id.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("{}", H5.answer("cancelled"));
    }

    @Test
    public void videoFramesInfoAndTrimming() throws Exception {
        File video = new File(screen.getCacheDir(), "clip.mp4");
        // Writes 2048 zero bytes. The reported size is in kilobytes, so 2048 / 1024 gives the 2
        // expected in the info string.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        String path = video.getPath();
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // MediaMetadataRetriever times are in microseconds, so frames are registered at 0 and at
        // one second. Of the times passed to the bridge below, 0 and 1000 find a frame and 9000
        // does not.
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 1000_000, frame);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        Video js = H5.bridge(screen, "js_video");

        assertTrue(js.getVideoFrame(path, 1000).length() > 0);
        js.getVideoFrames(path, "frames", "[0,1000]");
        // Frames are answered off the calling thread, so the test waits until three answers exist;
        // the second holds one entry for each of the two requested times, and the third is "0".
        H5.await(() -> H5.answers("frames").size() == 3);
        assertEquals(2, new JSONArray(H5.answers("frames").get(1)).length());
        assertEquals("\"0\"", H5.answers("frames").get(2));
        // Both an unparsable time list and a time with no frame answer "-1".
        js.getVideoFrames(path, "bad", "not json");
        assertEquals("\"-1\"", H5.answer("bad"));
        assertEquals("", js.getVideoFrame(path, 9000));
        js.getVideoFrames(path, "past", "[9000]");
        assertEquals("\"-1\"", H5.answer("past"));
        JSONObject info = new JSONObject(js.getVideoInfo(path));
        // Joins the four info values into one string to compare them at once: duration and size
        // come from the metadata and the file, width and height from the metadata.
        assertEquals("3000 640x360 2", info.getLong("duration") + " " + info.getInt("width") + "x"
                + info.getInt("height") + " " + info.getLong("size"));

        byte[] samples = {1, 2, 3, 4, 5};
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // Registers one AVC track whose samples are these five bytes; trimming from 0 to 2 writes
        // exactly those bytes to the new mp4.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
        js.videoTrimmer(path, "trim", 0, 2);
        JSONObject trimmed = new JSONObject(unwrap(H5.answer("trim"), "__fjsdk_callback__file__"));
        assertTrue(trimmed.getString("path").endsWith(".mp4"));
        assertEquals("video/mp4", trimmed.getString("mime"));
        // The size is the file length in kilobytes by integer division, so the five-byte result
        // reports 0.
        assertEquals(new File(trimmed.getString("path")).length() / 1024, trimmed.getLong("size"));
        assertArrayEquals(samples, Files.readAllBytes(new File(trimmed.getString("path")).toPath()));
    }

    private Uri document(String name, String content) {
        // Registers the given content as the input stream the resolver returns for this document
        // URI.
        Uri uri = Uri.parse("content://docs/document/" + name);
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        return uri;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    private static String unwrap(String call, String function) {
        // Uses the whole call as the failure message; for example "f([1])" with function "f"
        // returns "[1]".
        assertTrue(call, call.startsWith(function + "(") && call.endsWith(")"));
        return call.substring(function.length() + 1, call.length() - 1);
    }
}
