/* Stand-in for the iFlytek speech SDK, which no registry serves: only what the project calls. */
package com.iflytek.cloud;

import android.content.Context;

/**
 * One understanding session per startUnderstanding: understood() delivers what the service made of
 * the speech (its JSON result), failed() an error; either ends the session.
 */
public class SpeechUnderstander {
    private static SpeechUnderstander understander;
    private SpeechUnderstanderListener listener;

    public static SpeechUnderstander createUnderstander(Context context, InitListener initListener) {
        understander = new SpeechUnderstander();
        return understander;
    }

    public static SpeechUnderstander getUnderstander() {
        return understander;
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        this.listener = listener;
        return 0;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }

    public void understood(String result) {
        SpeechUnderstanderListener session = endSession();
        if (session != null) {
            session.onResult(new UnderstanderResult(result));
        }
    }

    public void failed(SpeechError error) {
        SpeechUnderstanderListener session = endSession();
        if (session != null) {
            session.onError(error);
        }
    }

    private SpeechUnderstanderListener endSession() {
        SpeechUnderstanderListener session = listener;
        listener = null;
        return session;
    }
}
