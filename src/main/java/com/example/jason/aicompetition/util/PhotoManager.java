/*
 * Wraps the Android camera and photo storage behind one shared instance. init supplies the
 * context, picture callback and UI handler; getCameraInstance opens camera 0 on first use;
 * takePicture messages the UI, then on a background thread autofocuses and captures, passing the
 * JPEG data to the supplied callback. getScaleBitmap reads a stored image back downsampled, and
 * saveBitmap writes a bitmap as JPEG to a fixed path. clear releases the camera and drops every
 * reference, so init must run again before takePicture, which needs the handler.
 */
package com.example.jason.aicompetition.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.example.jason.aicompetition.MainActivity;
import com.example.jason.aicompetition.application.SpeechApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 代理类，封装拍照，存储图片等操作。
 */
public class PhotoManager {
    private final String TAG = "PhotoManager";
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static PhotoManager instance = new PhotoManager();
    private Camera mCamera;
    private Camera.PictureCallback mPicture;
    private Context mContext;
    private Handler mHandler;

    public static PhotoManager getInstance() {
        return instance;
    }

    public void init(Context context, Camera.PictureCallback picture, Handler handler) {
        this.mContext = context;
        this.mPicture = picture;
        this.mHandler = handler;
    }

    //将拍出的bitmap按比例缩小
    public Bitmap getScaleBitmap(String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);

        int bmpWidth = opt.outWidth;
        int bmpHeight = opt.outHeight;
        int maxSize = 500;
        opt.inSampleSize = 1;
        // Doubles the sample size until either scaled side drops below 500; for 3000x2000, sizes
        // 1, 2 and 4 give 3000x2000, 1500x1000 and 750x500, none below 500, so 8 is chosen and
        // yields 375x250.
        while (true) {
            if (bmpWidth / opt.inSampleSize < maxSize || bmpHeight / opt.inSampleSize < maxSize)
                break;
            opt.inSampleSize *= 2;
        }
        opt.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, opt);
    }

    //获取Camera实例
    public Camera getCameraInstance() {
        // Reuses an already opened camera; if opening throws, the failure is only logged and null
        // is returned.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(0);
                Log.d(TAG, "打开一个Camera");
            } catch (Exception e) {
                Log.d(TAG, "打开Camera失败");
            }
        }
        return mCamera;
    }

    //开始拍照
    public void takePicture() {
        //通知UI拍照
        Message message = mHandler.obtainMessage(MainActivity.MSG_VISIBLE_CAMERA);
        mHandler.sendMessage(message);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The caller returns at once, and capture starts only after this one-second wait.
                SystemClock.sleep(1000);
                //突然关闭程序，mCamera向控件初始化未完成就对其调用方法。
                if (mCamera != null) {
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // The picture is taken whether or not focusing succeeded.
                            mCamera.takePicture(null, null, mPicture);//执行拍照
                        }
                    });
                }
            }
        }).start();

        Log.d(TAG, "takePicture");
    }

    //开始预览
    public void startPreview() {
        if (mCamera != null)
            mCamera.startPreview();
    }

    //停止预览
    public void stopPreview() {
        if (mCamera != null)
            mCamera.stopPreview();
    }

    //将图片存储到本地
    public void saveBitmap(Bitmap bitmap) {
        File filePic;
        try {
            filePic = new File(SpeechApp.RESULT_SHOW_URL);
            // Missing parent folders and the file are created first; an existing file is
            // overwritten at full JPEG quality.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "saveBitmap");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //清除内存，释放Camera
    public void clear() {
        if (mCamera != null) {
            // Releasing and then nulling lets getCameraInstance open a fresh camera later.
            mCamera.release();
            mCamera = null;
        }
        mContext = null;
        mPicture = null;
        mHandler = null;

        Log.d(TAG, "clear");
    }
}
