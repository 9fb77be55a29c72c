/*
 * Stand-in for the "GM" ad SDK's splash ad listener (the SDK is not served here).
 */
package com.gm.ad;

public interface GmSplashAdListener {
    void onAdLoaded();

    void onAdShow();

    void onAdClicked();

    void onAdDismissed();

    void onAdLoadFail(String message);
}
