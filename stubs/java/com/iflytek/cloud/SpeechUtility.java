/* Stand-in for the iFlytek speech SDK, which no registry serves: only what the project calls. */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        Log.i("SpeechUtility", "createUtility: " + params);
        return new SpeechUtility();
    }
}
