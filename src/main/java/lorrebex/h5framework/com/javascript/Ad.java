/*
 * Exposes ad functions to the web page. initAd turns a JSON config into an AdvertConfigBean and
 * reports through a boolean callback whether Gm.init accepted its gm section. splashAd parses an
 * ad description plus a set of per-event callback ids, shows the splash ad and forwards each ad
 * event to the page. Every answer goes through the base class's __fjsdk_callback__ helpers, keyed
 * by a callback id that the page supplies.
 */
package lorrebex.h5framework.com.javascript;

import lorrebex.h5framework.com.MainActivity;
import lorrebex.h5framework.com.advert.Events;
import lorrebex.h5framework.com.advert.SplashAd;
import lorrebex.h5framework.com.advert.bean.AdJsEventBean;
import lorrebex.h5framework.com.advert.bean.AdvertConfigBean;
import lorrebex.h5framework.com.advert.bean.AdvertisementsBean;
import lorrebex.h5framework.com.advert.bean.GmBean;
import lorrebex.h5framework.com.advert.platform.Gm;
import lorrebex.h5framework.com.view.Webview;

import com.google.gson.Gson;

public class Ad extends Javascript {
    public Ad(Webview webview)
    {
        super(webview);
    }

    @android.webkit.JavascriptInterface
    public void initAd(String jsonData, String callback)
    {
        AdvertConfigBean advertConfigBean = new Gson().fromJson(jsonData, AdvertConfigBean.class);
        // When Gson yields no config object, the page gets false and Gm.init is not called.
        if(advertConfigBean==null)
        {
            returnBool(callback,false);
            return;
        }

        // The gm section is passed on as parsed, even when it is null, and the boolean from
        // Gm.init becomes the page's answer.
        GmBean gmBean = advertConfigBean.gm;
        returnBool(callback, Gm.init(getWebview().getContext(), gmBean));
    }

    /**
     * data is the ad description, and eventData names a callback id per event (onClick, onClose,
     * onError and so on); any event whose id is missing is not reported to the page.
     */
    @android.webkit.JavascriptInterface
    public void splashAd(String data,String eventData)
    {
        Gson gson = new Gson();
        AdvertisementsBean advertisementsBean = gson.fromJson(data,AdvertisementsBean.class);
        AdJsEventBean parsedEvents = gson.fromJson(eventData,AdJsEventBean.class);
        // Without event data the ad still shows, with no callbacks to the page.
        AdJsEventBean adJsEventBean = parsedEvents == null ? new AdJsEventBean() : parsedEvents;
        // An unparsable description is reported only through onError, with a fixed message string
        // rather than the ad JSON, and no ad is shown.
        if(advertisementsBean == null)
        {
            if(adJsEventBean.onError!=null)
            {
                returnString(adJsEventBean.onError,"广告解析失败");
            }
        }
        else
        {
            // The context is cast to MainActivity, so this needs the web view to sit in that
            // activity; the listener captures the original data string and the event-id bean.
            SplashAd.showSplashAd((MainActivity) getWebview().getContext(), advertisementsBean, new Events() {
                @Override
                public void onClick(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onClick!=null)
                    {
                        // Every event hands back the raw data string the page sent, inserted as a
                        // JavaScript expression, not the AdvertisementsBean the event carries; for
                        // example, an ad sent as {"id":1} is clicked and the page gets
                        // __fjsdk_callback__(<onClick id>,{"id":1}).
                        returnJson(adJsEventBean.onClick,data);
                    }
                }

                @Override
                public void onClose(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onClose!=null)
                    {
                        returnJson(adJsEventBean.onClose,data);
                    }
                }

                @Override
                public void onError(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onError!=null)
                    {
                        returnJson(adJsEventBean.onError,data);
                    }
                }

                @Override
                public void onLoad(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onLoad!=null)
                    {
                        returnJson(adJsEventBean.onLoad,data);
                    }
                }

                @Override
                public void onRewardArrived(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onRewardArrived!=null)
                    {
                        returnJson(adJsEventBean.onRewardArrived,data);
                    }
                }

                @Override
                public void onShow(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onShow!=null)
                    {
                        returnJson(adJsEventBean.onShow,data);
                    }
                }

                @Override
                public void onSkippedVideo(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onSkippedVideo!=null)
                    {
                        returnJson(adJsEventBean.onSkippedVideo,data);
                    }
                }

                @Override
                public void onVideoComplete(AdvertisementsBean advertisementsBean) {
                    if(adJsEventBean.onVideoComplete!=null)
                    {
                        returnJson(adJsEventBean.onVideoComplete,data);
                    }
                }
            });
        }
    }
}
