/*
 * Lets the web page pick files through the system content picker and receive their details.
 * openView builds a GET_CONTENT intent from the options JSON (type, multiple), hands a result
 * listener to MainActivity under REQUEST_CODE_FILEPICKER and then starts the picker. The listener
 * reads each chosen Uri through FileUtils.openFileStream, adds its MIME type and returns the
 * result to the callback id, or calls the cancel id when nothing usable comes back. The listener
 * captures the options object and reads it again when the result arrives.
 */
package lorrebex.h5framework.com.javascript;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.helper.MyUtil;
import lorrebex.h5framework.com.helper.filepicker.FileInfo;
import lorrebex.h5framework.com.helper.filepicker.FileUtils;
import lorrebex.h5framework.com.view.Webview;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePicker extends Javascript {
    public FilePicker(Webview webview)
    {
        super(webview);
    }

    @android.webkit.JavascriptInterface
    public void openView(String data) throws JSONException {
        final JSONObject jsonObject = new JSONObject(data);
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Without a type key, every MIME type is offered.
        if(jsonObject.has("type"))
        {
            intent.setType(jsonObject.getString("type"));
        }
        else
        {
            intent.setType("*/*");
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The extra is added only when the key is present, and a false value is passed through as
        // false.
        if(jsonObject.has("multiple"))
        {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,jsonObject.getBoolean("multiple"));
        }

        final MainActivity activity = (MainActivity) getWebview().getContext();
        // The listener is handed over before startActivityForResult below, under the same request
        // code.
        activity.bindRequestActivityResultBinds(MainActivity.REQUEST_CODE_FILEPICKER, new MainActivity.onCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                try
                {
                    // A null result Intent, as when the user backs out of the picker, calls the
                    // cancel id with an empty object.
                    if(data == null)
                    {
                        if(jsonObject.has("cancel"))
                        {
                            evalCallId(jsonObject.getString("cancel"));
                        }
                    }
                    else
                    {
                        if(jsonObject.has("multiple") && jsonObject.getBoolean("multiple"))
                        {
                            ArrayList<Uri> uris = new ArrayList<>();
                            // In multiple mode a single pick can still arrive in getData;
                            // otherwise every item comes from ClipData, and a result with neither
                            // throws and ends up as a cancel.
                            if(data.getData()==null)
                            {
                                for(int i=0;i<data.getClipData().getItemCount();i++) {
                                    uris.add(data.getClipData().getItemAt(i).getUri());
                                }
                            }
                            else
                            {
                                uris.add(data.getData());
                            }

                            ArrayList<Object> fileInfos = new ArrayList<>();
                            for(int i=0;i<uris.size();i++)
                            {
                                Uri uri = uris.get(i);
                                Map<String, Object> map = FileUtils.openFileStream(activity,uri,false).toMap();
                                // getType can return null, and then null goes out as the mime
                                // value.
                                map.put("mime",activity.getContentResolver().getType(uri));
                                fileInfos.add(map);
                            }

                            if(jsonObject.has("callback"))
                            {
                                String str_json = MyUtil.getJson(fileInfos);
                                // The list is wrapped in a __fjsdk_callback__files__ call, and the
                                // page's callback receives whatever that expression returns.
                                returnJson(jsonObject.getString("callback"),"__fjsdk_callback__files__(" + str_json + ")");
                            }
                        }
                        else
                        {
                            Uri u = data.getData();
                            // Single mode opens the file even when no callback key is given.
                            FileInfo fileInfo = FileUtils.openFileStream(activity, u, false);
                            if(jsonObject.has("callback"))
                            {
                                Map<String, Object> map = fileInfo.toMap();
                                map.put("mime",activity.getContentResolver().getType(u));
                                String str_json = MyUtil.getJson(map);
                                // Single mode answers with one map wrapped in
                                // __fjsdk_callback__file__ instead of a list.
                                returnJson(jsonObject.getString("callback"),"__fjsdk_callback__file__(" + str_json + ")");
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A file that cannot be read is answered as a cancel.
                    if(jsonObject.has("cancel"))
                    {
                        evalCallId(jsonObject.optString("cancel"));
                    }
                }
            }
        });
        activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_FILEPICKER);
    }
}
