/*
 * Splash screen that shows an image matched to the screen orientation, then waits three seconds on
 * a worker thread and fetches a JSON list of update records over HTTP. It copies the last record's
 * fields into this activity and forwards them as extras to the web activity, then finishes. If any
 * step throws, it shows a toast on the worker thread instead. The image is swapped again if the
 * orientation changes while the screen is open.
 */
package com.brabemex.pat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabemex.pat.update.UpdateVersionController;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends Activity {

    /**
     * These fields are written on the worker thread and read in enterHomeActivity on that same
     * thread. If the list is empty they keep these defaults.
     */
    private String apkName = "";
    private String vername = "";
    private int version = 0;
    private String upinfo = "";
    private String apkurl = "";
    private int updateappture = 0;
    /**
     * Set on the main thread before the worker starts, and only logged afterwards.
     */
    private int version_now;


    private UpdateVersionController controller = null;  //定义访问网络更新件的方法

    private ImageView index_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        index_img = findViewById(R.id.index_img);
        // Any orientation other than portrait, such as landscape or undefined, gets the igf_hp
        // image.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            index_img.setImageResource(R.drawable.igf_sp);
        } else {
            index_img.setImageResource(R.drawable.igf_hp);
        }

        if (controller == null) {
            controller = UpdateVersionController.getInstance(this);
        }

        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_now = pi.versionCode;//获取apk版本
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread needs its own Looper so Toast.makeText can run here;
                // Looper.loop() below then runs until the quit posted before it.
                Looper.prepare();
                try {
                    // Keeps the splash image up for at least three seconds before the network call
                    // begins.
                    Thread.sleep(3000);
                    OkHttpClient client = new OkHttpClient();
                    Request req = new Request.Builder()
                            .url(System.getProperty("apkupdate.url", "https://www.app-host.example/other/apkupdate.asp?loginapptype=2"))  //此处代为url请求在网络上下载更新文件的接口
                            .build();
                    Response response = client.newCall(req).execute();
                    String responseData = response.body().string();
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<App> type, so Gson
                    // builds App objects rather than maps.
                    List<App> list = gson.fromJson(responseData, new TypeToken<List<App>>() {
                    }.getType());

                    // Each pass overwrites the fields, so the last record wins. With two records,
                    // only the second record's values are forwarded.
                    for (App app : list) {
                        apkName = app.getName();
                        vername = app.getVername();
                        version = app.getVersion();
                        upinfo = app.getUpinfo();
                        updateappture = app.getUpdateappture();
                        apkurl = app.getApkurl();
                    }

                    Log.d("index", "apkname is " + apkName);
                    Log.d("index", "vername is " + vername);
                    Log.d("index", "version is " + version);
                    Log.d("index", "upinfo is " + upinfo);
                    Log.d("index", "updateappture is " + updateappture);
                    Log.d("index", "apkurl is " + apkurl);
                    Log.d("index", "version_now is " + version_now);

                    // Runs even for an empty list, passing the default values. If the body parses
                    // to null, the loop throws first and the toast is shown.
                    enterHomeActivity(); //进入主目录
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "加载错误...可能没有联网，请联网后重新启动！", Toast.LENGTH_LONG).show();
                }
                // After four seconds the loop quits, which gives a failure toast time to display
                // before the thread ends. This runs on success as well.
                new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
                Looper.loop();
            }
        }).start();
    }


    private void enterHomeActivity() {
        Intent intent = new Intent(this, web.class);
        // The upinfo text travels under the key "apkupcontent", not "upinfo".
        intent.putExtra("apkName", apkName);
        intent.putExtra("version", version);
        intent.putExtra("vername", vername);
        intent.putExtra("apkurl", apkurl);
        intent.putExtra("apkupcontent", upinfo);
        intent.putExtra("updateappture", updateappture);
        startActivity(intent);
        // Finishing removes the splash, so pressing back from the next screen does not return
        // here.
        finish();
    }

    /* 横竖屏切换处理方法*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The platform calls this only when the activity handles orientation changes itself.
        // Otherwise the activity is recreated and onCreate picks the image.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            index_img.setImageResource(R.drawable.igf_sp);
        }
        // Orientations other than portrait and landscape leave the current image unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            index_img.setImageResource(R.drawable.igf_hp);
        }
    }

}
