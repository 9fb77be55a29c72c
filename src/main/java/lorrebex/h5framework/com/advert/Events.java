/*
 * Declares the callbacks an ad run reports back through, each given the AdvertisementsBean it
 * concerns. SplashAd calls five of them (onLoad, onShow, onClick, onClose, onError) for GM splash
 * ads, passing the same bean every time.
 */
package lorrebex.h5framework.com.advert;

import lorrebex.h5framework.com.advert.bean.AdvertisementsBean;

public interface Events {
    /**
     * 广告关闭后调用
     */
    void onClose(AdvertisementsBean configure);
    /**
     * 广告加载完成后调用
     */
    void onLoad(AdvertisementsBean configure);
    /**
     * 广告加载失败后调用
     */
    void onError(AdvertisementsBean configure);
    /**
     * 广告加载成功并展示后调用
     */
    void onShow(AdvertisementsBean configure);
    /**
     * 用户点击广告后调用
     */
    void onClick(AdvertisementsBean configure);
    /**
     * 激励视频播放完毕时回调
     */
    void onRewardArrived(AdvertisementsBean configure);
    /**
     * 视频播放完毕时回调
     */
    void onVideoComplete(AdvertisementsBean configure);
    /**
     * 视频跳过时回调
     */
    void onSkippedVideo(AdvertisementsBean configure);

}
