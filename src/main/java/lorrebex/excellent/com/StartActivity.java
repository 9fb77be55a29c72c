/*
 * Launch screen that starts the web engine only after privacy consent. On the first run, tracked
 * by the "is_init" flag in the "StartActivity" preferences, it installs a Privacy listener and
 * opens Privacy. Agreeing sets the flag and starts the engine, and disagreeing closes everything.
 * On later runs it starts the engine directly. startEngine builds an Engine for the bundled index
 * page, renders it and finishes this activity two seconds later.
 */
package lorrebex.excellent.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import lorrebex.h5framework.com.Config;
import lorrebex.h5framework.com.Engine;

//示例时的启动引导页
public class StartActivity extends AppCompatActivity {
    Engine engine;


    protected void startEngine(boolean is_first){
        //设置 wechat appid -- 是在 wechat 开发者平台申请得到
        engine = Config.Builder().
                setWcchatAppId("YOUR_WECHAT_APP_ID").
                setActivity(this).
                setUrl("file:///android_asset/web/index.html")
                .setIs_first(is_first).
                builder();
        engine.render();
        // This activity stays open for 2000 ms after render, and then finish closes it.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                },
                2000);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_start);
        getApplication();
        final SharedPreferences  prefs_init = getSharedPreferences("StartActivity", MODE_PRIVATE);

        final boolean  is_init = prefs_init.getBoolean("is_init",false);
        if (!is_init) { //就是第一次
            Privacy.setListener(new Privacy.PrivacyListener() {
                @Override
                public void onAgree(Activity activity, Dialog dialog,View v) {
                    SharedPreferences.Editor  editor = prefs_init.edit();
                    // The flag is committed first, so the next onCreate takes the else branch.
                    editor.putBoolean("is_init",true);
                    editor.commit();
                    // is_init was read as false to reach this branch, so is_first is always true
                    // here, while the else branch below always passes false.
                    boolean is_first = !is_init;
                    startEngine(is_first);
                    dialog.dismiss();
                    activity.finish();
                    // Clearing the static listener drops its reference to this activity and its
                    // preferences once a choice is made.
                    Privacy.setListener(null);
                }

                @Override
                public void onDisagree(Activity activity, Dialog dialog, View view) {
                     // Closes the dialog, the privacy screen and this start screen.
                     dialog.dismiss();
                     activity.finish();
                     finish();
                     Privacy.setListener(null);
                }
            });
            Intent it = new Intent(this, Privacy.class);

            startActivity(it);
        }else{
            boolean is_first = !is_init;
            startEngine(is_first);
        }



    }



}
