/*
 * Stand-in for the device-id SDK's MdidSdkHelper (the SDK is not served by any registry here).
 * It stands for a device that has no id provider: a certificate is accepted when it has text, and
 * InitSdk always answers "device not supported" without calling the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** The code that callers read as an unsupported device. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.trim().isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMs) {
        // Nothing here waits for an id provider.
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
