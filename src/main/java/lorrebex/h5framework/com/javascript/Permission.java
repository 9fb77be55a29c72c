/*
 * Lets the web page ask for Android runtime permissions and check their state. Answers come back
 * as a map from each permission name the page used to a status: 200 when granted, 101 when denied
 * but still askable, 103 when denied with no further prompt. On Android 13 and later,
 * READ_EXTERNAL_STORAGE is widened to the three media-read permissions and WRITE_EXTERNAL_STORAGE
 * becomes MANAGE_EXTERNAL_STORAGE, and results are mapped back to the page's names. A
 * per-permission counter in the "permissions" shared preferences is raised by each request result
 * and read by checkSelfPermission to tell a never-asked permission from a refused one.
 */
package lorrebex.h5framework.com.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.helper.MyUtil;
import lorrebex.h5framework.com.view.Webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Permission extends Javascript {

    public Permission(Webview webview) {
        super(webview);
    }

    /**
     * Expects JSON like {"list":[names], "callback":id}. On API 23 and later the answer arrives
     * later through the activity's permission callback, so this method returns before the user has
     * chosen.
     */
    @JavascriptInterface
    public void applyPermission(String jsonString) throws JSONException {
        JSONObject paramsObj = new JSONObject(jsonString);
        JSONArray list = paramsObj.getJSONArray("list");

        // Example on Android 13: [READ_EXTERNAL_STORAGE, CAMERA] becomes [READ_MEDIA_VIDEO,
        // READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, CAMERA].
        List<String> permissionList = new ArrayList<>();
        for(int i=0; i < list.length(); i++){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && list.getString(i).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && list.getString(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            }else{
                permissionList.add(list.getString(i));
            }
        }

        MainActivity activity = (MainActivity) getWebview().getContext();
        Map<String, Object> map = new HashMap<>();
        //高版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The callback is bound before the request is sent, so it is in place when the system
            // delivers the result for REQUEST_CODE_PERMISSION.
            activity.bindRequestPermissionsResult(MainActivity.REQUEST_CODE_PERMISSION, new MainActivity.onCallback(){
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    try {
                        for(int i=0;i<permissions.length;i++) {
                            String p = permissions[i];

                            // step marks a result that is already written to the map, so the grant
                            // check and the counter update are skipped for it.
                            boolean step = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                switch (p) {
                                    case Manifest.permission.READ_MEDIA_VIDEO:
                                    case Manifest.permission.READ_MEDIA_AUDIO:
                                    case Manifest.permission.READ_MEDIA_IMAGES:
                                        // 媒体权限按读存储权限返回
                                        p = Manifest.permission.READ_EXTERNAL_STORAGE;
                                        break;
                                    case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                                        // 按页面申请的写存储权限返回
                                        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 200);
                                        step = true;
                                        break;
                                }
                            }
                            if(!step) {
                                // All three media permissions write under READ_EXTERNAL_STORAGE,
                                // so the last of them in the result array decides the status the
                                // page sees.
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    map.put(p, 200);
                                } else {
                                    // A denied permission for which the system would still show a
                                    // rationale can be asked again (101); otherwise it is reported
                                    // as 103.
                                    if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                                        map.put(p, 101);
                                    }else{
                                        map.put(p, 103);
                                    }
                                }
                                // The counter is kept under the name actually requested, such as
                                // READ_MEDIA_IMAGES, which is the same name checkSelfPermission
                                // looks up.
                                setApplyPermissionNumber(activity, permissions[i]);
                            }
                        }

                        // Without a callback id the results are dropped. A JSONException while
                        // reading the id is swallowed.
                        if (paramsObj.has("callback")) {
                            returnJson(paramsObj.getString("callback"), map);
                        }
                    } catch (JSONException e) {}
                }
            });

            // requestPermissions is posted to the UI thread, because JavascriptInterface calls
            // arrive on a WebView background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), MainActivity.REQUEST_CODE_PERMISSION);
                }
            });

        } else {//低版本
            // Below API 23 permissions are granted at install, so every name the page sent is
            // reported as 200 at once.
            for(int i=0;i<list.length();i++) {
                map.put(list.getString(i), 200);
            }
            if (paramsObj.has("callback")) {
                returnJson(paramsObj.getString("callback"), map);
            }
        }
    }

    /**
     * Synchronous check of a JSON array of names, e.g. ["android.permission.CAMERA"] gives
     * {"android.permission.CAMERA":200} when granted.
     */
    @JavascriptInterface
    public String checkSelfPermission(String jsonArray) throws JSONException {
        JSONArray paramsObj = new JSONArray(jsonArray);

        Map<String, Object> map = new HashMap<>();
        Activity context = (Activity) getWebview().getContext();
        //高版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(int i=0;i<paramsObj.length();i++) {
                int status = 101;

                List<String> permArr = new ArrayList<>();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && paramsObj.getString(i).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permArr.add(Manifest.permission.READ_MEDIA_VIDEO);
                    permArr.add(Manifest.permission.READ_MEDIA_AUDIO);
                    permArr.add(Manifest.permission.READ_MEDIA_IMAGES);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && paramsObj.getString(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // On Android 13 and later WRITE_EXTERNAL_STORAGE is reported as 200 without
                    // any check.
                    map.put(paramsObj.getString(i), 200);
                    continue;
                }else{
                    permArr.add(paramsObj.getString(i));
                }

                // The first granted entry gives 200 and stops the loop; if none is granted, the
                // last entry checked sets the status. READ_EXTERNAL_STORAGE on Android 13 with
                // only images granted therefore reports 200.
                for(int j=0;j<permArr.size();j++) {
                    if (context.checkSelfPermission(permArr.get(j)) == PackageManager.PERMISSION_GRANTED) {
                        status = 200;
                        break;
                    } else {
                        // A never-asked permission also shows no rationale, so the counter must be
                        // non-zero before "no rationale" is read as a refusal for good.
                        if(getApplyPermissionNumber(context, permArr.get(j)) != 0
                                && !ActivityCompat.shouldShowRequestPermissionRationale(context, permArr.get(j))) {
                            //不同意且不再询问
                            status = 103;
                        } else {
                            status = 101;
                        }
                    }
                }

                map.put(paramsObj.getString(i), status);
            }
        } else {//低版本
            for(int i=0;i<paramsObj.length();i++) {
                map.put(paramsObj.getString(i), 200);
            }
        }

        return MyUtil.getJson(map);
    }

    /**
     * Returns the count of request results recorded for this permission name, or 0 if none was
     * ever recorded.
     */
    protected int getApplyPermissionNumber(Activity context, String permission){
        SharedPreferences sp = context.getSharedPreferences("permissions", Activity.MODE_PRIVATE);
        return sp.getInt(permission, 0);
    }

    /**
     * commit writes synchronously, so a checkSelfPermission call right after the request result
     * already sees the new count.
     */
    protected void setApplyPermissionNumber(Activity context, String permission){
        SharedPreferences sp = context.getSharedPreferences("permissions", Activity.MODE_PRIVATE);
        int num = sp.getInt(permission, 0);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(permission, ++num);
        e.commit();
    }
}
