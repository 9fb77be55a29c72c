/*
 * Fetches the device's advertising identifiers through MdidSdkHelper and reports them as a JSON
 * string to an AppIdsUpdater. getDeviceIds first initialises the SDK certificate, per instance
 * until it succeeds, using PEM text cached in the static CERT_STRINGS or read from an asset, then
 * starts the SDK with this object as listener. The SDK, or getDeviceIds itself on a failure code,
 * calls onSupport, which packs OAID, VAID and AAID into JSON, keeps the OAID in a static field and
 * passes the JSON on.
 */
package lorrebex.h5framework.com.helper;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class OaidHelper implements IIdentifierListener {
    public static final String TAG = "DemoHelper";
    public static final int HELPER_VERSION_CODE = 20211214;

    private final AppIdsUpdater appIdsUpdater;

    public OaidHelper(AppIdsUpdater updater) {
        this.appIdsUpdater = updater;
    }

    /**
     * Per-instance flag; it stays false after a failed InitCert, so the next getDeviceIds call
     * tries again.
     */
    private boolean isCertInit = false;

    public boolean isSDKLogOn = true;
    /**
     * Static PEM text shared by all instances; once set, the asset is no longer read.
     */
    public static String CERT_STRINGS;

    //证书资源获取参考
    public static String loadPemFromAssetFile(Context c, String sourceName) {
        // Each line gets '\n' appended, so the text ends with a newline; an IOException, such as a
        // missing asset, returns "".
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(c.getAssets().open(sourceName)))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e("DemoHelper", "loadPemFromAssetFile failed");
            return "";
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }


    /**
     * OAID from the latest onSupport call of any instance; null until then.
     */
    public static String OAID;

    public void getDeviceIds(Context cxt, String certAssetName) {
        if (!isCertInit) {
            try {
                if (CERT_STRINGS != null) {
                    isCertInit = MdidSdkHelper.InitCert(cxt, CERT_STRINGS);
                    Log.w("OAID", CERT_STRINGS);
                } else {
                    //获取证书内容
                    if (certAssetName == null) {
                        // With no cached cert and no asset name, the updater gets "{}" and the SDK
                        // is not started.
                        appIdsUpdater.onIdsValid("{}");
                        return;
                    }
                    CERT_STRINGS = loadPemFromAssetFile(cxt, certAssetName);
                    Log.w("OAID", CERT_STRINGS);
                    isCertInit = MdidSdkHelper.InitCert(cxt, CERT_STRINGS);
                }
            } catch (Error e) {
                // Only Errors are caught here, such as NoClassDefFoundError when the SDK classes
                // are absent; Exceptions propagate to the caller.
                e.printStackTrace();
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        int errCode = 0;
        try {
            int globalTimeoutMs = 5 * 1000;
            MdidSdkHelper.setGlobalTimeout(globalTimeoutMs);
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            // If InitSdk throws an Error, errCode stays 0 and reaches the unknown-code branch, so
            // the updater is not called.
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, true, true, true, this);
        } catch (Error e) {
            e.printStackTrace();
        }

        // The five failure codes call onSupport right away with a new IdSupplierImpl so the
        // updater still gets a result; for the async and sync codes no call is made here.
        IdSupplier _supplier = new IdSupplierImpl();
        if (errCode == 1008616) { //证书未初始化或证书无效
            Log.w(TAG, "cert not init or check not pass");
            onSupport(_supplier);
        } else if (errCode == 1008612) { //不支持的设备
            Log.w(TAG, "device not supported");
            onSupport(_supplier);
        } else if (errCode == 1008613) { //加载配置文件失败
            Log.w(TAG, "failed to load config file");
            onSupport(_supplier);
        } else if (errCode == 1008611) { //不支持的设备厂商
            Log.w(TAG, "manufacturer not supported");
            onSupport(_supplier);
        } else if (errCode == 1008615) { //sdk调用异常
            Log.w(TAG, "sdk call error");
            onSupport(_supplier);
        } else if (errCode == 1008614) { //获取结果方式为异步回调
            Log.i(TAG, "result delay (async)");
        } else if (errCode == 1008610) { //获取结果方式为同步返回
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
    }

    @Override
    public void onSupport(IdSupplier _supplier) {
        // With no updater there is nowhere to deliver the ids.
        if (this.appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        boolean isSupport = _supplier.isSupported();
        boolean isLimited = _supplier.isLimited();
        String OAID = _supplier.getOAID();
        String VAID = _supplier.getVAID();
        String AAID = _supplier.getAAID();

        // Android's JSONObject.put drops a key whose value is null, so missing ids are left out;
        // if all three are null the JSON is "{}".
        JSONObject obj = new JSONObject();
        try {
            obj.put("OAID", OAID);
            obj.put("VAID", VAID);
            obj.put("AAID", AAID);
        } catch (JSONException e) {
        }

        try {
            // If onIdsValid throws, it is called once more with "{}"; a second throw propagates.
            OaidHelper.OAID = OAID;
            this.appIdsUpdater.onIdsValid(obj.toString());
        } catch (Exception e) {
            this.appIdsUpdater.onIdsValid("{}");
        }
    }
}
