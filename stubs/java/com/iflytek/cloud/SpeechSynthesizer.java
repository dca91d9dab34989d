/* Stand-in for the iFlytek speech SDK, which no registry serves: only what the project calls. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Speaking logs the text, then reports progress in four steps and completion on the main thread. */
public class SpeechSynthesizer {
    private static final int STEPS = 4;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer();
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        Log.i("SpeechSynthesizer", "speak: " + text);
        for (int step = 1; step <= STEPS; step++) {
            int percent = 100 * step / STEPS;
            int endPos = text.length() * step / STEPS;
            handler.post(() -> listener.onSpeakProgress(percent, 0, endPos));
        }
        handler.post(() -> listener.onCompleted(null));
        return 0;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
