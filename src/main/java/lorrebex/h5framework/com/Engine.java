/*
 * Starts a MainActivity screen from a configured builder and gives that screen the builder's
 * settings once it exists. Engine.Builder.builder() loads a native library, copies the app id into
 * SnsConstants and wraps itself in an Engine. render() then launches the activity with an id
 * carried in the intent and registers a callback under the same id. MainActivity's onCreate runs
 * that callback, which applies the settings.
 */
package lorrebex.h5framework.com;

import android.content.Intent;

import lorrebex.h5framework.com.constant.SnsConstants;
import lorrebex.h5framework.com.view.Settings;

/**
 * 引擎启动类
 */
public class Engine {
    /**
     * The builder is also the Settings object that render() hands to the screen.
     */
    Builder builder;

    public Builder getBuilder() {
        return this.builder;
    }

    /**
     * 渲染
     */
    public void render() {
        final Settings settings = this.builder;
        // Key shared between the intent extra and the callback registered below; MainActivity only
        // looks the callback up when this id is above zero.
        long id = System.nanoTime();
        Intent intent = new Intent(builder.getActivity(),MainActivity.class);
        intent.putExtra("id",id);
        builder.getActivity().startActivity(intent);
        // The settings and the builder are one object, so this flag change is visible to the
        // callback below.
        this.builder.setEnableJavascript(true);
        // Keyed by the same id as the intent extra; MainActivity's onCreate finds the callback
        // there and passes itself in.
        MainActivity.BindEvents(id, new MainActivity.EventCallback() {
            @Override
            public void onCreate(MainActivity mainActivity) {
                mainActivity.setSettings(settings);
            }
        });
    }

    private Engine(Builder builder) {
        this.builder = builder;
    }

    /**
     * 生成引擎的构建类
     */
    public static class Builder extends EngineBuilder {
        @Override
        public Engine builder() {
            // Runs before the Engine exists; System.loadLibrary throws UnsatisfiedLinkError if the
            // library cannot be found.
            System.loadLibrary("msaoaidsec");
            //初始化appid
            SnsConstants.WECHART_APP_ID = this.getWcchatAppId();
            return new Engine(this);
        }
    }
}
