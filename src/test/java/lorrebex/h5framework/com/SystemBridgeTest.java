/*
 * Drives the "js_system" JavaScript bridge of a MainActivity under Robolectric, checking each
 * call's effect on preferences, files, intents, the window or a local HTTP server. Callback-based
 * results are read back through H5.answer or H5.answers by the callback name the test passes in.
 * H5.await polls until background work lands. Screens built from H5.builder() cover options the
 * default screen lacks, such as a log URL or a certificate asset.
 */
package lorrebex.h5framework.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorrebex.h5framework.com.helper.OaidHelper;
import lorrebex.h5framework.com.javascript.System;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5.RecordingWebView.class)
public class SystemBridgeTest {
    private final MainActivity screen = H5.open("http://127.0.0.1/index.html");
    private final System js = H5.bridge(screen, "js_system");

    @Test
    public void storageSetsGetsDeletesAndClears() throws Exception {
        // Setting takes a JSON object of key to value, while reading and deleting take a JSON
        // array of keys; a key that was never set reads back as an empty string, as "c=" shows.
        js.setSharedPreferences("{\"a\":\"1\",\"b\":\"2\"}");
        assertEquals("a=1;b=2;c=;", stored("a", "b", "c"));
        js.delSharedPreferences("[\"a\"]");
        assertEquals("a=;b=2;", stored("a", "b"));
        // Clearing removes every key, so even b, which survived the delete, reads empty
        // afterwards.
        js.clearSharedPreferences();
        assertEquals("b=;", stored("b"));
    }

    @Test
    public void deviceInfoIsFirstAndChannel() throws Exception {
        // The argument names two callbacks: the device info goes to the "success" name and an
        // empty object "{}" to the "complete" name.
        js.info("{\"success\":\"ok\",\"complete\":\"done\"}");
        JSONObject info = new JSONObject(H5.answer("ok"));
        assertEquals("android", info.getString("sys"));
        assertEquals("lorrebex.excellent.com", info.getString("packageName"));
        assertEquals("1.0.0", info.getString("appVersion"));
        assertEquals("{}", H5.answer("done"));
        assertEquals(info.toString(), new JSONObject(js.infoSync()).toString());
        assertFalse(js.isFirst());
        MainActivity later = H5.render((Engine.Builder) H5.builder().setIs_first(false));
        assertFalse(((System) H5.bridge(later, "js_system")).isFirst());

        // The value changes once a CHANNEL entry is put in the application metadata, so getChannel
        // reads the metadata on each call rather than keeping its first result.
        assertEquals("6ebb12e157ba3dff", js.getChannel());
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "apkpack_vivo_517");
        shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("66b7067d659350d3", js.getChannel());
    }

    @Test
    public void consoleMessagesArePostedToTheLogUrl() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS pick a free port, read back through getAddress() for the log URL; the
        // handler runs on the server's own thread, hence the thread-safe list.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            MainActivity logged = H5.render((Engine.Builder) H5.builder().setUrl("http://127.0.0.1/")
                    .setLog_url("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            WebView page = logged.findWebview("main").getWebView();
            // Calling the chrome client directly stands in for a page console.log; the screen
            // posts the text as "message -- From line N of source".
            shadowOf(page).getWebChromeClient().onConsoleMessage(
                    new ConsoleMessage("hello", "app.js", 3, ConsoleMessage.MessageLevel.LOG));
            H5.await(() -> posted.size() == 1);
            assertEquals("hello -- From line 3 of app.js", posted.get(0));
            // js belongs to the default screen, which has no log URL, so nothing more reaches the
            // server.
            js.console_log("not sent: this screen has no log URL");
            assertEquals(1, posted.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void filesAsBase64InOneOrInChunksAndDeleted() throws Exception {
        File file = new File(screen.getCacheDir(), "f.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // The encoded text ends with a newline, and a missing file gives an empty string rather
        // than an error.
        assertEquals("aGVsbG8=\n", js.getFileBase64(file.getPath()));
        assertEquals("", js.getFileBase64(file.getPath() + ".missing"));
        // The asynchronous form answers the callback twice: first a JSON array of encoded chunks
        // (one here for five bytes), then the status "0"; a missing file answers only "-1".
        js.getFileBase64Asyn(file.getPath(), "chunks");
        H5.await(() -> H5.answers("chunks").size() == 2);
        assertEquals(List.of("[\"aGVsbG8=\\n\"]", "\"0\""), H5.answers("chunks"));
        js.getFileBase64Asyn(file.getPath() + ".missing", "none");
        assertEquals("\"-1\"", H5.answer("none"));
        assertTrue(js.deleteFile(file.getPath()));
        assertFalse(js.deleteFile(file.getPath()));

        // A file under getFilesDir() rather than getCacheDir() is refused by all three calls: no
        // content, status "-1", no delete, and the file stays.
        File secret = new File(screen.getFilesDir(), "secret.txt");
        Files.write(secret.toPath(), "private".getBytes(StandardCharsets.UTF_8));
        assertEquals("", js.getFileBase64(secret.getPath()));
        js.getFileBase64Asyn(secret.getPath(), "secret");
        assertEquals("\"-1\"", H5.answer("secret"));
        assertFalse(js.deleteFile(secret.getPath()));
        assertTrue(secret.exists());
    }

    @Test
    public void oaidNeedsACertificate() throws Exception {
        // CERT_STRINGS is static, so it is reset here to keep earlier tests or screens from
        // supplying a certificate; without one, oaid answers "{}".
        OaidHelper.CERT_STRINGS = null;
        js.oaid("none");
        assertEquals("{}", H5.answer("none"));
        // The stubbed MdidSdkHelper accepts any non-blank certificate and reports an unsupported
        // device, so the ids come back as empty strings.
        assertTrue(js.setOaidCert("cert"));
        js.oaid("ids");
        assertEquals("{\"OAID\":\"\",\"VAID\":\"\",\"AAID\":\"\"}", H5.answer("ids"));

        OaidHelper.CERT_STRINGS = null;
        // The oaidCert option names an asset; as missing.pem does not exist, CERT_STRINGS ends up
        // empty, yet oaid still answers the empty-id object.
        MainActivity withAsset = H5.render((Engine.Builder) H5.builder().setOaidCert("missing.pem"));
        ((System) H5.bridge(withAsset, "js_system")).oaid("asset");
        assertEquals("{\"OAID\":\"\",\"VAID\":\"\",\"AAID\":\"\"}", H5.answer("asset"));
        assertEquals("", OaidHelper.CERT_STRINGS);
    }

    @Test
    public void appSettingsAndStatusBarColor() throws Exception {
        js.openAppSetting();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals(Uri.parse("package:lorrebex.excellent.com"), intent.getData());
        js.setStatusBarColor("#ff0000");
        assertEquals(Color.RED, screen.getWindow().getStatusBarColor());
        // An unparsable colour set from a worker thread leaves the earlier red; idling the main
        // looper first runs any work the call posted there.
        Executors.newSingleThreadExecutor().submit(() -> js.setStatusBarColor("not a colour")).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, screen.getWindow().getStatusBarColor());
    }

    /**
     * Reads the keys in one bridge call and renders them as "key=value;" text so one assertEquals
     * checks them all; getString throws if the bridge leaves a requested key out.
     */
    private String stored(String... keys) throws Exception {
        JSONObject values = new JSONObject(js.getSharedPreferences(new JSONArray(Arrays.asList(keys)).toString()));
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append('=').append(values.getString(key)).append(';');
        }
        return text.toString();
    }
}
