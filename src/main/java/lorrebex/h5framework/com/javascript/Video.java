/*
 * Gives the page video metadata, still frames as PNG Base64 strings, and clip trimming. Each
 * method opens its own MediaMetadataRetriever on the given path and releases it in finally, so no
 * retriever is shared between calls. Times from the page are milliseconds and are multiplied by
 * 1000, because the retriever takes microseconds.
 */
package lorrebex.h5framework.com.javascript;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import lorrebex.h5framework.com.helper.MyUtil;
import lorrebex.h5framework.com.helper.VideoDecoder;
import lorrebex.h5framework.com.view.Webview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Video extends Javascript {
    public Video(Webview webview) {
        super(webview);
    }

    /**
     * frameTime 1500 asks for 1,500,000 µs. OPTION_CLOSEST_SYNC returns the nearest sync frame,
     * which can lie before or after that time. A bad path gives an empty string.
     */
    @JavascriptInterface
    public String getVideoFrame(String path, long frameTime) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap bitmap = retriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // No frame can be decoded at this time, e.g. past the end of the clip.
            if (bitmap == null) return "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return "";
    }

    @JavascriptInterface
    public void getVideoFrames(String path, String callbackId, String timeArr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();


                List<Object> new_list = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(timeArr);
                    retriever.setDataSource(path);

                    for (int i=0; i<arr.length(); i++) {
                        Bitmap bitmap = retriever.getFrameAtTime(arr.getLong(i) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // A time with no frame, e.g. past the end of the clip, fails the call.
                        if (bitmap == null) {
                            returnString(callbackId, "-1");
                            return;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        String s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                        // add(0) puts the newest frame first, so after the second time the list is
                        // [frame2, frame1].
                        new_list.add(0, s);
                        returnJson(callbackId, new_list);
                    }
                    returnString(callbackId, "0");

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    returnString(callbackId, "-1");
                } catch (JSONException e) {
                    returnString(callbackId, "-1");
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    @JavascriptInterface
    public String getVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing metadata value makes parse throw NumberFormatException. That is an
            // IllegalArgumentException, so the call returns an empty string.
            Long d = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));//视频时长,毫秒
            Integer w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Integer h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            File video = new File(path);
            // Integer division rounds down, e.g. a 3,000,000-byte file reports 2929.
            Long s = video.length()/1024;//视频大小，单位：Kb

            Map<String, Object> map = new HashMap<>();
            map.put("duration", d);
            map.put("width", w);
            map.put("height", h);
            map.put("size", s);

            return MyUtil.getJson(map);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * start and end are milliseconds. Start 2000 and end 5000 give decodeVideo a start of
     * 2,000,000 and a length of 3,000,000. Trimming runs on the calling thread.
     */
    @JavascriptInterface
    public void videoTrimmer(String path, String callbackId, long start, long end) {
        VideoDecoder videoDecoder = new VideoDecoder();
        String newPath = videoDecoder.decodeVideo(getWebview().getContext(), path, start*1000, (end-start)*1000);

        if(newPath=="") {
            returnString(callbackId, "");
        }else {
            Map<String, Object> map = new HashMap<>();
            map.put("path", newPath);
            map.put("identifier", "");
            File video = new File(newPath);
            map.put("size", video.length()/1024);
            map.put("bytes",null);
            map.put("mime","video/mp4");
            // The name is the last segment after "/", e.g. "a/b/clip.mp4" gives "clip.mp4".
            String[] ss = newPath.split("/");
            map.put("name", ss[ss.length-1]);
            // Sends a call expression that wraps the file description: size in KB, a null bytes
            // field and a fixed video/mp4 mime.
            returnJson(callbackId, "__fjsdk_callback__file__(" + MyUtil.getJson(map) + ")");
        }
    }
}
