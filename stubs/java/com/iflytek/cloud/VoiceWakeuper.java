/* Stand-in for the iFlytek speech SDK, which no registry serves: only what the project calls. */
package com.iflytek.cloud;

import android.content.Context;

/** One wakeuper at a time; hear() is the microphone hearing the wake word. */
public class VoiceWakeuper {
    private static VoiceWakeuper wakeuper;
    private WakeuperListener listener;

    public static VoiceWakeuper createWakeuper(Context context, InitListener initListener) {
        wakeuper = new VoiceWakeuper();
        return wakeuper;
    }

    public static VoiceWakeuper getWakeuper() {
        return wakeuper;
    }

    public int startListening(WakeuperListener listener) {
        this.listener = listener;
        return 0;
    }

    public void stopListening() {
        listener = null;
    }

    public boolean destroy() {
        stopListening();
        wakeuper = null;
        return true;
    }

    public void hear() {
        if (listener != null) {
            listener.onResult(new WakeuperResult());
        }
    }
}
