/*
 * Holds one public static id string; it is not final, so it can be reassigned.
 */
package lorrebex.h5framework.com.constant;

public class SnsConstants {

    public static String WECHART_APP_ID = "";
}
