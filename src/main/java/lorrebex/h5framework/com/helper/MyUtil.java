/*
 * Collects stateless static helpers: keyboard hiding, device and package lookups, UTC-to-local
 * time formatting, JSON conversion of maps and lists, a format check and MD5 hex digests. Several
 * methods catch failures and return a fallback value ("", "unknown", "1.0.0" or the date pattern)
 * instead of throwing.
 */
package lorrebex.h5framework.com.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类
 */
public class MyUtil {

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // The decor view's token belongs to the whole window, so the keyboard hides whichever view
        // holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static long getCurrentTime() {
        // Unix time in whole seconds; the millisecond remainder is cut off, e.g. 1700000000999 ms
        // gives 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Converts a UTC timestamp to local dd-MM-yyyy via utcToLocalTime, e.g.
     * "2021-03-05T00:30:00.000+00:00" at UTC+8 gives "05-03-2021". It returns "" if parsing fails
     * at either step.
     */
    public static String utcToLocalDate(String date) {
        String fromDate = MyUtil.utcToLocalTime(date);
        DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
        // Must match the output pattern of utcToLocalTime, or parsing fails and "" is returned.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = "";

        try {
            str = outputFormat.format(inputFormat.parse(fromDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String utcToLocalTime(String date) {
        // The ".000+00:00" tail is literal text, so only inputs with zero milliseconds and a
        // +00:00 offset parse; an input ending ".123+00:00" fails.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000+00:00");
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Output uses the device's current zone while input is read as GMT, so 00:30 UTC prints as
        // 08:30 at UTC+8.
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return sdf.format(dateFormat.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure it returns the pattern text rather than a date, which utcToLocalDate then
        // turns into "".
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * Any exception, such as a SecurityException without phone-state permission or a null
     * TelephonyManager, yields "unknown".
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Map转String json
     *
     * @param data map数据
     * @return 转换后的json
     */
    public static String getJson(Map<String, Object> data) {
        // Null input gives null, not "{}".
        if (data != null) {
            return new JSONObject(data).toString();
        }
        return null;
    }

    /**
     * list转String json
     *
     * @param data list数据
     * @return 转换后的json
     */
    public static String getJson(List<Object> data) {
        // Null input gives null, not "[]".
        if (data != null) {
            return new JSONArray(data).toString();
        }
        return null;
    }

    public static String getPackgeName(Context context) {
        String packageName = "";
        // Returns "" if the lookup throws NameNotFoundException.
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * 获取当前版本名
     */
    public static String getVersion(Context context) {
        String versionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.
                    getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            // Used only when the lookup throws; a null versionName from a successful lookup is
            // returned as is.
            versionName = "1.0.0";
        }

        return versionName;
    }


    /**
     * Whole-string match: "ab123456" is true, while "ab1234567" and "a1234567" are false; a null
     * str throws NullPointerException.
     */
    public static boolean isTwoLettersAndSixDigits(String str){
        String pattern = "[a-zA-Z]{2}[0-9]{6}";
        boolean isMatch = Pattern.compile( pattern ).matcher( str ).matches();
        return isMatch;
    }

    public static String md5(String d) {
        String result = "";
        // Null or empty input yields "" without hashing.
        if (TextUtils.isEmpty(d)) {
            return result;
        }
        try {
            String key = "";
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on it.
            byte[] bs = digest.digest(d.getBytes());
            for (byte a : bs) {
                // Masking makes the byte unsigned, e.g. -1 becomes 255 and prints "ff".
                int i = a & 0xff;
                String str = Integer.toHexString(i);
                // Pads single digits so each byte gives two chars, e.g. 10 gives "a" then "0a";
                // the full result is 32 lowercase hex chars.
                if (str.length() == 1) {
                    str = "0" + str;
                }
                key += str;
            }
            result = key;
        } catch (Exception e) {

        }
        // If the digest throws, result is still "".
        return result;
    }
}
