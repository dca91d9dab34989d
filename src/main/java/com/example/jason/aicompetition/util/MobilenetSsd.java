/*
 * Loads the native library once at class load and exposes native Init and Detect.
 */
package com.example.jason.aicompetition.util;

import android.graphics.Bitmap;

public class MobilenetSsd
{
    static{
        System.loadLibrary("yolov2_jni");
    }

    public native boolean Init(byte[] param, byte[] model);
    public native float[] Detect(Bitmap bitmap);

}
