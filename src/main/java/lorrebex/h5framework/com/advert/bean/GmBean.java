/*
 * Holds the app id and name that Gm.init passes to the SDK.
 */
package lorrebex.h5framework.com.advert.bean;

public class GmBean {
    public String app_name;
    public String app_id;
}
