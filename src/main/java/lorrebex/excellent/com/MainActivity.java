/*
 * Lets the user type a page URL and a log URL. On a button press it builds an Engine for this
 * activity, renders it and saves both fields to the private "data" preferences. On creation the
 * fields are filled from those preferences, or from built-in defaults on first use.
 */
package lorrebex.excellent.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import lorrebex.h5framework.com.Config;
import lorrebex.h5framework.com.Engine;

//打开示例
public class MainActivity extends AppCompatActivity {

    Engine engine; //引擎
    EditText log_url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.activity_main);

        final EditText url = findViewById(R$id.url);
        log_url = findViewById(R$id.log_url);
        findViewById(R$id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ur = url.getText().toString();

                String log = log_url.getText().toString();
                // An empty page URL does nothing: no engine is built and nothing is saved.
                if(ur.length() <= 0) {
                    return;
                }
                // Each press builds a new Engine and replaces the reference held in the field.
                engine = Config.Builder()
                        .setActivity(MainActivity.this)  //设置activity
                        .setUrl(ur)
                        .setLog_url(log)
                        .setWcchatAppId("YOUR_WECHAT_APP_ID") //具体App id由 wechat开发者平台 给出
                        .builder(); //开始初始化

                engine.render(); //引擎渲染
                //持久化 打开申请过的url
                SharedPreferences   sharedPreferences = getSharedPreferences("data", MODE_PRIVATE); //私有数据
                SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                editor.putString("url",ur);
                editor.putString("log_url",log);
                // commit writes synchronously, so the values are stored before the handler
                // returns.
                editor.commit();
            }
        });
        //持久化 读入上次预览的url 或 默认url
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        // These keys match the ones written in the click handler, so the last submitted values
        // come back on the next launch.
        String get_url = sharedPreferences.getString("url","http://192.168.3.217:8848/js/index.html");
        String log = sharedPreferences.getString("log_url","http://192.168.3.217:9966");
        url.setText(get_url);
        log_url.setText(log);


    }
}
