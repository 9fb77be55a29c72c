/*
 * Stand-in for the "GM" ad SDK (an ad service that no registry here serves): initialisation only
 * checks that there is an app id, so that the framework's GM platform code runs.
 */
package com.gm.ad;

import android.content.Context;

public class GmAdSdk {
    /**
     * @return true when the SDK is ready, which needs an app id
     */
    public static boolean init(Context context, String appId, String appName) {
        return appId != null && !appId.isEmpty();
    }
}
