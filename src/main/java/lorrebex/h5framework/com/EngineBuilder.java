/*
 * Fluent builder that adds the launching Activity and the wcchatAppId to the inherited Settings
 * fields. Each setter returns the builder itself. The overrides of the Settings setters narrow
 * their return type to EngineBuilder, so one chain can mix both kinds of field before a subclass's
 * builder() turns it into an Engine.
 */
package lorrebex.h5framework.com;

import android.app.Activity;

import lorrebex.h5framework.com.view.Settings;

/**
 * 引擎制作生成类
 */
public abstract class EngineBuilder extends Settings {
    /**
     * Set through setActivity; Engine.render() uses it to build the intent and start the activity,
     * so it must be set before render() is called.
     */
    Activity activity;
     /**
     * 微信appId
     */
    String wcchatAppId;

/**
     * 获取当前view的activity
     */
    public Activity getActivity() {
        return this.activity;
    }
     /**
     * 获取appid
     */
    public String getWcchatAppId() {
        // Copied into SnsConstants.WECHART_APP_ID by Engine.Builder.builder(), so it must be set
        // before builder() is called.
        return this.wcchatAppId;
    }

    /**
     * 设置引擎的activity
     */
    public EngineBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
/**
     * 设置appid
     */
    public EngineBuilder setWcchatAppId(String appid) {
        this.wcchatAppId = appid;
        return this;
    }

    /**
     * 生成Engine
     */
    public abstract Engine builder();

    /**
     * 重写父级具有返回值的方法
     */
    @Override
    public EngineBuilder setIs_first(Boolean is_first) {
        // Stores the value through Settings and returns this, so the chain keeps the EngineBuilder
        // type.
        super.setIs_first(is_first);
        return this;
    }

    /**
     * 重写父级具有返回值的方法
     */
    @Override
    public EngineBuilder setLog_url(String log_url) {
        super.setLog_url(log_url);
        return this;
    }
    /**
     * Same pattern as the other overrides: stores the value through Settings and returns the
     * builder for chaining.
     */
    @Override
    public EngineBuilder setOaidCert(String oaidCert) {
        super.setOaidCert(oaidCert);
        return this;
    }

    /**
     * 重写父级具有返回值的方法
     */
    @Override
    public EngineBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    /**
     * 重写父级具有返回值的方法
     */
    @Override
    public EngineBuilder setUrl(String url) {
        super.setUrl(url);
        return this;
    }
}
