/*
 * Plain holder for a webview's page settings; every field is boxed and so may be null. Most
 * setters return this so calls can be chained, but setEnableJavascript returns void and ends a
 * chain. In the view code, a null title hides the title bar and a null url means setSettings loads
 * nothing.
 */
package lorrebex.h5framework.com.view;

public class Settings {

    String title;
    String url;
    String log_url;
    Boolean is_first;
    Boolean enableJavascript;
    String oaidCert;

    public Boolean getEnableJavascript() {
        return enableJavascript;
    }

    public void setEnableJavascript(Boolean enableJavascript) {
        this.enableJavascript = enableJavascript;
    }

    public String getOaidCert() {
        return oaidCert;
    }

    public Settings setOaidCert(String oaidCert) {
        this.oaidCert = oaidCert;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Settings setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Settings setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getLog_url() {
        return log_url;
    }

    public Settings setLog_url(String log_url) {
        this.log_url = log_url;
        return this;
    }

    public Boolean getIs_first() {
        return is_first;
    }

    public Settings setIs_first(Boolean is_first) {
        this.is_first = is_first;
        return this;
    }
}
