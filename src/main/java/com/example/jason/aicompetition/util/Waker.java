package com.example.jason.aicompetition.util;

import com.example.jason.aicompetition.application.SpeechApp;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;

/**
 * 语音唤醒。The wakeuper is destroyed once it fires, so each start creates a new one and the other
 * calls act on whichever one is current.
 */
public class Waker {

    public void startListening(WakeuperListener listener) {
        VoiceWakeuper.createWakeuper(SpeechApp.getmContext(), null).startListening(listener);
    }

    public void stopListening() {
        VoiceWakeuper wakeuper = VoiceWakeuper.getWakeuper();
        if (wakeuper != null) {
            wakeuper.stopListening();
        }
    }

    public void destroy() {
        VoiceWakeuper wakeuper = VoiceWakeuper.getWakeuper();
        if (wakeuper != null) {
            wakeuper.destroy();
        }
    }
}
