/*
 * Holds one speech synthesizer made from the application context when constructed; speaking,
 * stopping and destroy each forward to it, and progress reaches the caller's listener.
 */
package com.example.jason.aicompetition.util;

import com.example.jason.aicompetition.application.SpeechApp;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 语音合成，把文字读出来。
 */
public class TTS {
    private SpeechSynthesizer mTts;

    public TTS() {
        // The init listener is null, so creation status is not reported.
        mTts = SpeechSynthesizer.createSynthesizer(SpeechApp.getmContext(), null);
    }

    public void startSpeaking(String text, SynthesizerListener listener) {
        mTts.startSpeaking(text, listener);
    }

    public void stopSpeaking() {
        mTts.stopSpeaking();
    }

    public void destroy() {
        mTts.destroy();
    }
}
