/*
 * Turns one semantic-understanding JSON reply into the sentence to speak, or null when there is
 * nothing to say. A text mentioning 杯子 asks PhotoManager for a photo and returns a fixed
 * acknowledgement before rc is read. Otherwise a non-zero rc, a missing key or unparsable JSON
 * gives null. A music reply also stores the song URL in SpeechApp.mp3url and marks the static
 * service field.
 */
package com.example.jason.aicompetition.util;

import android.util.Log;

import com.example.jason.aicompetition.application.SpeechApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析语义理解的结果（rc、text、service、answer.text、data.result），返回要说的话；null 表示没有答案。
 */
public class HandleResult {
    private static final String TAG = "HandleResult";
    private static final String CUP = "杯子";
    private static final String LOOKING = "好的，我看一下";

    /**
     * Set to "music" by a music reply and never cleared here, so it keeps that value until a
     * caller resets it.
     */
    public static String service;

    public static String handleResult(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // A question about the cup is taken before rc, as the service may not understand it.
            // The photo's answer is spoken later by MainActivity.
            if (result.optString("text").contains(CUP)) {
                PhotoManager.getInstance().takePicture();
                return LOOKING;
            }
            if (result.getInt("rc") != 0) {
                return null;
            }
            if ("music".equals(result.optString("service"))) {
                // Only the first song is used. An empty result array throws JSONException, so the
                // whole reply yields null.
                JSONObject song = result.getJSONObject("data").getJSONArray("result").getJSONObject(0);
                SpeechApp.mp3url = song.getString("downloadUrl");
                service = "music";
            }
            return result.getJSONObject("answer").getString("text");
        } catch (JSONException e) {
            Log.w(TAG, "handleResult: " + e);
            return null;
        }
    }
}
