/*
 * Describes one ad; SplashAd matches business against the platform name.
 */
package lorrebex.h5framework.com.advert.bean;

public class AdvertisementsBean {
    public String advert_id;
    public String business;
    public String unique;
    public String advert_type;
    public String configures;
}
