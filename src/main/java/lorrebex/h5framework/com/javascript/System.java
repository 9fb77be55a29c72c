/*
 * Gives the web page general device and app services. These are a string key-value store in the
 * "js_system" shared preferences, device and app info, a channel code lookup, file reads and
 * deletes confined to the WebView's cache folder, downloads copied to the gallery, log forwarding,
 * OAID retrieval, closing the splash screen, the status bar colour and the app settings screen.
 * Synchronous calls return strings or booleans. Asynchronous ones answer through returnJson,
 * returnString, returnNumber and evalCallId, keyed by callback ids the page passes in. Anything
 * that changes the window or views is posted to the UI thread with runOnUiThread.
 */
package lorrebex.h5framework.com.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.collection.ArrayMap;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.helper.DownloadFile;
import lorrebex.h5framework.com.helper.MyUtil;
import lorrebex.h5framework.com.helper.OaidHelper;
import lorrebex.h5framework.com.helper.SaveUtils;
import lorrebex.h5framework.com.view.Webview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class System extends Javascript {

    /**
     * Maps the CHANNEL meta-data value from the manifest to the code getChannel returns. The
     * double-brace initializer fills it when each System instance is built.
     */
    public ArrayMap<String,String> channelMap = new ArrayMap<String,String>() {{
        put("apkpack_baidu_471", "6ebb12e157ba3dff");
        put("apkpack_kuaishou_503", "c1a5d6eae517c54b");
        put("apkpack_toutiao_504", "e039e5bcdebdfddd");
        put("apkpack_vivo_517", "66b7067d659350d3");
        put("apkpack_oppo_518", "627679d51efe5c16");
        put("apkpack_honour_519", "89c56fb2e613cc86");
        put("apkpack_qq_520", "c0a0c025ef2ccc6e");
        put("apkpack_xiaomi_521", "c65ea91d75640697");
    }};

    public System(Webview webview) {
        super(webview);
    }

    /**
     * Empties the js_system store used by the set, get and del methods. Other preference files,
     * such as the permission counters, are untouched.
     */
    @JavascriptInterface
    public void clearSharedPreferences(){
        Context context = getWebview().getContext();
        SharedPreferences sp = context.getSharedPreferences("js_system", MainActivity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Posted to the UI thread because the splash is a view, and JavascriptInterface calls run on a
     * background thread.
     */
    @JavascriptInterface
    public void closeLaunchSplash() {
        MainActivity activity = (MainActivity) getWebview().getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closeLaunchSplash();
            }
        });
    }

    /**
     * Logs under the "console" tag. When the WebView settings give a non-empty log url, it also
     * posts the message there; sendPost waits for the response code, so the page's call blocks
     * until the server answers.
     */
    @JavascriptInterface
    public void console_log(String s) {
        Log.d("console", s);
        String log_url = getWebview().getSettings().getLog_url();
        if(log_url!=null && !log_url.equals("")) {
            sendPost(s, log_url);
        }
    }

    /**
     * Takes a JSON array of keys, e.g. ["token","uid"], and removes them all in one commit. Keys
     * that are not stored are ignored.
     */
    @JavascriptInterface
    public void delSharedPreferences(String jsonArray) throws JSONException {
        JSONArray paramsObj = new JSONArray(jsonArray);

        Context context = getWebview().getContext();
        SharedPreferences sp = context.getSharedPreferences("js_system", MainActivity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for(int i=0;i<paramsObj.length();i++) {
            edit.remove(paramsObj.getString(i));
        }
        edit.commit();
    }

    /**
     * Returns false for a path outside the cache folder (cacheFile throws), for a missing file, or
     * for a failed delete.
     */
    @JavascriptInterface
    public boolean deleteFile(String path) {
        try {
            File file = cacheFile(path);
            if (!file.exists()) return false;
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects {"url":…, "complete":id, "progress":id, "fail":id}. Progress values go to the page
     * as numbers, and the local file path goes to complete.
     */
    @JavascriptInterface
    public void downloadFile(String jsonString) {
        try {
            JSONObject paramsObj = new JSONObject(jsonString);
            MainActivity activity = (MainActivity) getWebview().getContext();
            DownloadFile df = new DownloadFile();
            df.download(activity, paramsObj.getString("url"), new DownloadFile.DownloadCallback() {
                @Override
                public void onComplete(String result) {
                    Log.d("downloadFile", "下载成功："+result);
                    try {
                        String mime;
                        mime = DownloadFile.getMimeType(result);
                        //保存到相册
                        if (mime!=null && mime.indexOf("image/") >= 0) {
                            SaveUtils.saveImgFileToAlbum(activity, result);
                        }else if (mime!=null && mime.indexOf("video/") >= 0) {
                            SaveUtils.saveVideoToAlbum(activity, result);
                        }
                        returnString(paramsObj.getString("complete"), result);
                    } catch (Exception e) {}
                }
                @Override
                public void onProgress(int progress) {
                    Log.d("downloadFile", "进度："+progress);
                    try {
                        returnNumber(paramsObj.getString("progress"), progress);
                    } catch (Exception e) {}
                }
                @Override
                public void onFailure() {
                    Log.d("downloadFile", "下载失败");
                    try {
                        evalCallId(paramsObj.getString("fail"));
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {
            // A request that cannot start, such as one without a url, fails at once.
            try {
                evalCallId(new JSONObject(jsonString).getString("fail"));
            } catch (Exception ignored) {}
        }
    }

    @JavascriptInterface
    public String getChannel() {
        MainActivity activity = (MainActivity) getWebview().getContext();
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        /** 这里我们要注意 要加上这个PackageManager.GET_META_DATA 不然拿不到Applicaton data 里面的配置项 */
        try {
            // Without GET_META_DATA, metaData would be null. A null metaData or a missing CHANNEL
            // entry throws here and falls through to the default.
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String code = applicationInfo.metaData.getCharSequence("CHANNEL").toString();
            if (channelMap.containsKey(code)) return channelMap.get(code);
        } catch (Exception e) {}

        // An unknown code or any error yields the same code as the first entry put into
        // channelMap.
        return "6ebb12e157ba3dff";
    }

    /**
     * Reads the whole file into one buffer sized by its length and returns it as Base64 with line
     * breaks (Base64.DEFAULT). Any failure, including a path outside the cache folder, gives an
     * empty string.
     */
    @JavascriptInterface
    public String getFileBase64(String path) {
        try {
            File file = cacheFile(path);
            try (FileInputStream inputFile = new FileInputStream(file)) {
                byte[] buffer = new byte[(int) file.length()];
                inputFile.read(buffer);
                return Base64.encodeToString(buffer, Base64.DEFAULT);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Streams a cache file to the page on a new thread. Each 512 KB chunk is sent as a one-element
     * JSON array, then "0" marks the end and "-1" any failure.
     */
    @JavascriptInterface
    public void getFileBase64Asyn(String filepath, String callbackId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileInputStream inputFile = new FileInputStream(cacheFile(filepath))) {
                    byte[] buf = new byte[512*1024];
                    int len;
                    while((len = inputFile.read(buf))!=-1) {
                        // Only len bytes are encoded, since the last read is usually short. Each
                        // chunk is encoded on its own, so the page has to decode the chunks one by
                        // one rather than joining the strings.
                        String s = Base64.encodeToString(buf, 0, len, Base64.DEFAULT);

                        //执行页内JS
                        List<Object> list = new ArrayList<>();
                        list.add(0, s);
                        returnJson(callbackId, list);
                    }
                    returnString(callbackId, "0");
                } catch (Exception e) {
                    returnString(callbackId, "-1");
                }
            }
        }).start();
    }

    /**
     * Returns a JSON object of the requested keys, each with its stored string, or an empty string
     * when the key was never set.
     */
    @JavascriptInterface
    public String getSharedPreferences(String jsonArray) throws JSONException {
        JSONArray paramsObj = new JSONArray(jsonArray);

        Context context = getWebview().getContext();
        SharedPreferences sp = context.getSharedPreferences("js_system", MainActivity.MODE_PRIVATE);

        Map<String, Object> map = new HashMap<>();
        for(int i=0;i<paramsObj.length();i++) {
            map.put(paramsObj.getString(i), sp.getString(paramsObj.getString(i), ""));
        }

        return MyUtil.getJson(map);
    }

    /**
     * Sends the same fields as infoSync to the success callback and then calls complete. Either
     * step is skipped when its id is absent.
     */
    @JavascriptInterface
    public void info(String jsonString) throws JSONException {
        JSONObject paramsObj = new JSONObject(jsonString);

        Map<String, Object> map = new HashMap<>();
        map.put("sys", "android");//设备类型
        map.put("platform", "android");//设备类型
        map.put("deviceId", MyUtil.getAndroidId(getWebview().getContext()));//设备唯一标识码
        map.put("packageName", MyUtil.getPackgeName(getWebview().getContext()));//apk包名
        map.put("appVersion", MyUtil.getVersion(getWebview().getContext()));//应用版本
        map.put("deviceBrand", Build.BRAND);//设备品牌
        map.put("osVersion", Build.VERSION.RELEASE);//操作系统版本
        map.put("deviceModel", Build.MODEL);//设备型号
        if(paramsObj.has("success")) {
            returnJson(paramsObj.getString("success"), map);
        }
        if(paramsObj.has("complete")) {
            evalCallId(paramsObj.getString("complete"));
        }
    }

    @JavascriptInterface
    public String infoSync() {
        Map<String, Object> map = new HashMap<>();
        map.put("sys", "android");//设备类型
        map.put("platform", "android");//设备类型
        map.put("deviceId", MyUtil.getAndroidId(getWebview().getContext()));//设备唯一标识码
        map.put("packageName", MyUtil.getPackgeName(getWebview().getContext()));//apk包名
        map.put("appVersion", MyUtil.getVersion(getWebview().getContext()));//应用版本
        map.put("deviceBrand", Build.BRAND);//设备品牌
        map.put("osVersion", Build.VERSION.RELEASE);//操作系统版本
        map.put("deviceModel", Build.MODEL);//设备型号

        return MyUtil.getJson(map);
    }

    @JavascriptInterface
    public boolean isFirst() {
        // Reads the flag from the settings of the WebView registered as "main", not from the
        // calling WebView. A null flag counts as false.
        Webview webview = ((MainActivity)getWebview().getContext()).findWebview( "main");
        return Boolean.TRUE.equals(webview.getSettings().getIs_first());
    }

    @JavascriptInterface
    public void oaid(String callbackId) {
        // The id reaches the page only when OaidHelper calls onIdsValid, using the certificate
        // from this WebView's settings.
        OaidHelper miitHepler = new OaidHelper(new OaidHelper.AppIdsUpdater() {

            @Override
            public void onIdsValid(String oaid) {
                returnJson(callbackId, oaid);
            }
        });
        miitHepler.getDeviceIds(getWebview().getContext(), getWebview().getSettings().getOaidCert());
    }

    /**
     * Opens the system app-details screen for this app's own package, found through
     * MyUtil.getPackgeName.
     */
    @JavascriptInterface
    public void openAppSetting(){
        Intent mIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri mUri = Uri.fromParts("package", MyUtil.getPackgeName(getWebview().getContext()), null);
        mIntent.setData(mUri);
        getWebview().getContext().startActivity(mIntent);
    }

    /**
     * Sends the text as a UTF-8 POST body. Reading the response code completes the exchange.
     * Errors are dropped, and the connection is closed in finally once it has been opened.
     */
    protected void sendPost(String param, String url){
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            byte[] post = param.getBytes("utf-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(post);
            }

            connection.getResponseCode();
        } catch (Exception e) {
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    // The page reads and deletes only files of the cache folder, where downloads, picked files and
    // trimmed videos are kept.
    private File cacheFile(String path) throws FileNotFoundException {
        // Throwing FileNotFoundException lets each caller fold an outside path into its usual
        // failure result: false, an empty string or "-1".
        if (!getWebview().isInCacheDir(path)) throw new FileNotFoundException(path);
        return new File(path);
    }

    @JavascriptInterface
    public boolean setOaidCert(String cert) {
        // CERT_STRINGS is a static field, so the value is shared by every OaidHelper in the
        // process.
        OaidHelper.CERT_STRINGS = cert;
        return true;
    }

    /**
     * Stores every key of a JSON object as a string. getString turns numbers and booleans into
     * text, so {"n":1} stores "1".
     */
    @JavascriptInterface
    public void setSharedPreferences(String jsonString) throws JSONException {
        Context context = getWebview().getContext();
        SharedPreferences sp = context.getSharedPreferences("js_system", MainActivity.MODE_PRIVATE);

        JSONObject p = new JSONObject(jsonString);
        Iterator<String> iterator = p.keys();
        SharedPreferences.Editor e = sp.edit();
        while (iterator.hasNext()) {
            String key = iterator.next();
            e.putString(key, p.getString(key));
        }
        e.commit();
    }

    /**
     * Accepts the forms Color.parseColor reads, such as "#RRGGBB" or "#AARRGGBB". An unreadable
     * colour makes the call do nothing.
     */
    @JavascriptInterface
    public void setStatusBarColor(String color) {
        MainActivity activity = (MainActivity) getWebview().getContext();
        try {
            // Parsed here, so that a colour it cannot read is caught below.
            final int parsed = Color.parseColor(color);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = activity.getWindow();
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS，使状态栏颜色生效
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(parsed);
                }
            });
        } catch (Exception e) {
        }
    }
}
