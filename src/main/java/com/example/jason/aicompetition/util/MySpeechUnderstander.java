/*
 * Holds one speech understander made from the application context when constructed; a start call
 * passes the caller's listener to it, and destroy releases it.
 */
package com.example.jason.aicompetition.util;

import com.example.jason.aicompetition.application.SpeechApp;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;

/**
 * 语义理解：听一句话，交给云端理解。
 */
public class MySpeechUnderstander {
    private SpeechUnderstander mUnderstander;

    public MySpeechUnderstander() {
        // The init listener is null, so no callback reports whether creation succeeded.
        mUnderstander = SpeechUnderstander.createUnderstander(SpeechApp.getmContext(), null);
    }

    public void startUnderstanding(SpeechUnderstanderListener listener) {
        mUnderstander.startUnderstanding(listener);
    }

    public void destroy() {
        mUnderstander.destroy();
    }
}
