/*
 * Plain holder with one public string per ad event, named like the Events callbacks.
 */
package lorrebex.h5framework.com.advert.bean;

public class AdJsEventBean {
    public String onLoad;
    public String onError;
    public String onShow;
    public String onClick;
    public String onClose;
    public String onSkippedVideo;
    public String onVideoComplete;
    public String onRewardArrived;
}
