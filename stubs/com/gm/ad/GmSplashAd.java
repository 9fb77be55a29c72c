/*
 * Stand-in for the "GM" ad SDK's splash ad (the SDK is not served here). Loading gives a plain
 * placeholder ad view: one solid block with the word "AD" and a "Skip" control. It reports the show
 * when the view is attached, a click on a tap, and the dismiss on skip.
 */
package com.gm.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GmSplashAd {
    private final Context context;
    private final String advertId;
    private FrameLayout splashView;

    public GmSplashAd(Context context, String advertId) {
        this.context = context;
        this.advertId = advertId;
    }

    public void loadAd(final GmSplashAdListener listener) {
        if (advertId == null || advertId.isEmpty()) {
            listener.onAdLoadFail("empty advert id");
            return;
        }
        splashView = new FrameLayout(context);
        splashView.setBackgroundColor(Color.rgb(21, 101, 192));
        splashView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView word = new TextView(context);
        word.setText("AD");
        word.setTextColor(Color.WHITE);
        word.setTextSize(48);
        splashView.addView(word, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.BLACK);
        skip.setBackgroundColor(Color.rgb(255, 193, 7));
        skip.setPadding(24, 12, 24, 12);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, 48, 48, 0);
        splashView.addView(skip, skipParams);
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdDismissed();
            }
        });
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onAdLoaded();
    }

    /**
     * @return the loaded ad view, or null before a successful load
     */
    public View getSplashView() {
        return splashView;
    }
}
