/*
 * Sets up shared app-wide resources when the process starts and exposes them through static
 * members. onCreate registers the speech utility with an app id and engine mode, keeps the
 * application context, creates one reusable Toast, and builds a shared image-classification client
 * with network timeouts. Other classes use showTip for messages and playMusic to reset, prepare
 * and start the shared MediaPlayer on mp3url. showTip depends on onCreate having run, since mToast
 * is only assigned there.
 */
package com.example.jason.aicompetition.application;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.baidu.aip.imageclassify.AipImageClassify;
import com.iflytek.cloud.SpeechUtility;

public class SpeechApp extends Application {

    public final static String TAG = SpeechApp.class.getSimpleName();

    public static final String APP_ID = "APP_ID";
    public static final String API_KEY = "API_KEY";
    public static final String SECRET_KEY = "SECRET_KEY";

    public static final String XUNFEI_APP_ID = "YOUR_XUNFEI_APP_ID";

    public static AipImageClassify mClient;

    /**
     * Both paths are computed once, when the class loads, from the external storage root.
     */
    public static final String IMAGE_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/tempPicture.jpg";
    public static final String RESULT_SHOW_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/show.jpg";
    private static Context mContext;
    private static Toast mToast;
    public static MediaPlayer mp = new MediaPlayer();
    public static String mp3url = "";

    @Override
    public void onCreate() {
        // The finished parameter string has the form "appid=<id>,engine_mode=msc", comma-separated
        // key=value pairs.
        StringBuffer param = new StringBuffer();
        param.append("appid=" + XUNFEI_APP_ID);
        param.append(",");
        param.append("engine_mode=msc");
        SpeechUtility.createUtility(SpeechApp.this, param.toString());
        super.onCreate();
        mContext = getApplicationContext();
        // One Toast is created here and reused, so each showTip call replaces its text rather than
        // building a new toast.
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        initClient();
        Log.i(TAG, "the service start in speechApp");
    }

    public static Context getmContext() {
        return mContext;
    }

    public static void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    public static void playMusic() {
        if(mp3url != null) {
            initMediaPlayer();
            mp.start();
        }
    }

    public static void initMediaPlayer() {

        // prepare is synchronous, so the caller blocks until the audio source at mp3url is ready.
        try {
            // 回到空闲状态，才能重新设置音频文件
            mp.reset();
            //指定音频文件的路径
            mp.setDataSource(mp3url);
            //让MediaPlayer对象准备
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isPlayingMusic() {
       return mp.isPlaying();
    }

    private static void initClient() {
        // 初始化一个AipImageClassify
        mClient = new AipImageClassify(APP_ID, API_KEY, SECRET_KEY);

        // 可选：设置网络连接参数
        mClient.setConnectionTimeoutInMillis(2000);
        // Connections time out after 2 seconds and reads after 60 seconds.
        mClient.setSocketTimeoutInMillis(60000);
    }

}
