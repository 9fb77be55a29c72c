/*
 * Splash ad settings: timeout, app credentials, ad id and platform name.
 */
package lorrebex.h5framework.com.advert.bean;

public class SplashBean {
    public Integer timeout;
    public String app_id;
    public String app_key;
    public String advert_id;
    public String business;
}
