/*
 * Top-level ad config: GM SDK settings, splash settings and the ad list.
 */
package lorrebex.h5framework.com.advert.bean;

import java.util.List;

public class AdvertConfigBean {
    public GmBean gm;
    public SplashBean splash;
    public List<AdvertisementsBean> advertisements;
}
