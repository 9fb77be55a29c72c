/*
 * Stand-in for the "GM" ad SDK (an ad service that no registry here serves): it only keeps the
 * app id and name it is initialised with, so that the framework's GM platform code runs.
 */
package com.gm.ad;

import android.content.Context;

public class GmAdSdk {
    private static String appId;
    private static String appName;

    /**
     * @return true when the SDK is ready, which needs an app id
     */
    public static boolean init(Context context, String appId, String appName) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        GmAdSdk.appId = appId;
        GmAdSdk.appName = appName;
        return true;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
