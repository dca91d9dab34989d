/*
 * Runs a voice-assistant loop in a background service. Hearing the wake word speaks the pending
 * answer, which is the greeting at first. Each finished utterance starts speech understanding, and
 * each understood result becomes a new answer that is spoken, which continues the loop. While text
 * is spoken, progress callbacks send rotating face messages to a static Handler that must be
 * supplied through setHandler before speech begins. An understanding error stops speech, restores
 * the greeting and restarts wake-word listening. The service registers itself with MainActivity on
 * create and unregisters on destroy.
 */
package com.example.jason.aicompetition.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.jason.aicompetition.MainActivity;
import com.example.jason.aicompetition.application.SpeechApp;
import com.example.jason.aicompetition.util.HandleResult;
import com.example.jason.aicompetition.util.MySpeechUnderstander;
import com.example.jason.aicompetition.util.TTS;
import com.example.jason.aicompetition.util.Waker;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;

public class SpeechServices extends Service{

    private final String TAG = SpeechServices.class.getSimpleName();
    private final String WELCOME = "你好，我是小憨，请问有什么可以帮到你的";
    private final String NO_ANSWER = "这个问题，我还需要学习哦";

    private MySpeechUnderstander mSpeechUnderstander;
    private TTS mTts;
    private Waker mWaker;

    private Message mMessage;

    /**
     * Holds the next text to speak: WELCOME at start and after an error, otherwise the latest
     * answer.
     */
    private String mAnswerText;

    /**
     * Static so setHandler can store it without an instance; the listeners dereference it, so it
     * must be set before speech starts.
     */
    private static Handler mHandler;

    private int mFaceMessage = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Begin");

        mWaker = new Waker();
        // Wake-word listening begins as soon as the service is created.
        mWaker.startListening(mWakeuperListener);

        mTts = new TTS();

        mSpeechUnderstander = new MySpeechUnderstander();

        mAnswerText = WELCOME;

        mFaceMessage = MainActivity.MSG_FACE_2;

        MainActivity.registerService(this);
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWaker.destroy();
        mTts.destroy();
        mSpeechUnderstander.destroy();
        MainActivity.unRegisterService();
    }

    public void startSpeaking(final String text) {
        if(mTts == null || mTtsListener == null) {
            Log.e(TAG, "startSpeaking: mTts == null || mTtsListener == null");
        } else if(!SpeechApp.isPlayingMusic()){
            Log.i(TAG, "startSpeaking: "+text);
            mTts.startSpeaking(text, mTtsListener);
        }
    }

    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {}

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {}

        @Override
        public void onSpeakPaused() {}
        @Override
        public void onSpeakResumed() {}

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // The message carries the current id, and the id is advanced only after that.
            mMessage = mHandler.obtainMessage(mFaceMessage);
            // 在 2、3、4 之间循环切换消息
            switch (mFaceMessage) {
                case MainActivity.MSG_FACE_2:
                case MainActivity.MSG_FACE_3:
                    mFaceMessage++;
                    break;
                case MainActivity.MSG_FACE_4:
                    mFaceMessage = MainActivity.MSG_FACE_2;
            }
            mHandler.sendMessage(mMessage);
        }

        @Override
        public void onCompleted(SpeechError error) {
            if(error == null) {
                Log.i(TAG, "speak onCompleted start");

                // Wake listening stops here, so only understanding listens while the conversation
                // continues.
                mWaker.stopListening();

                // The music marker is cleared once consumed, so the next finished utterance does
                // not replay the track.
                if ("music".equals(HandleResult.service)) {
                    HandleResult.service = "";
                    SpeechApp.playMusic();
                    // When the track ends, understanding starts again, so the conversation resumes
                    // after playback.
                    SpeechApp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mSpeechUnderstander.startUnderstanding(speechUnderstandListener);
                        }
                    });

                }

                // This runs after every successful utterance, including the music branch.
                mSpeechUnderstander.startUnderstanding(speechUnderstandListener);

                if(mHandler == null) {
                    Log.w(TAG, "onCompleted: mHandler is null");
                }
                // After speaking, the face is reset to MSG_FACE_2.
                mMessage = mHandler.obtainMessage(MainActivity.MSG_FACE_2);
                mHandler.sendMessage(mMessage);
            } else {
                // On a synthesis error only a tip is shown; neither understanding nor wake
                // listening is restarted here.
                SpeechApp.showTip(error.getPlainDescription(true));
            }
            Log.i(TAG, "speak onCompleted end");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
    };

    private WakeuperListener mWakeuperListener = new WakeuperListener() {
        @Override
        public void onBeginOfSpeech() {}

        @Override
        public void onResult(WakeuperResult result) {
            Log.e(TAG, "onResult");
            // The global wakeuper is destroyed before the pending answer is spoken.
            VoiceWakeuper mIvw = VoiceWakeuper.getWakeuper();
            if (mIvw != null) {
                mIvw.destroy();
            }
            // This calls the engine directly instead of startSpeaking, so the music-playing check
            // does not apply.
            mTts.startSpeaking(mAnswerText, mTtsListener);
        }

        @Override
        public void onError(SpeechError error) {
            SpeechApp.showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {}

        @Override
        public void onVolumeChanged(int volume) {
            SpeechApp.showTip("当前正在说话，音量大小：" + volume);
        }
    };


    private SpeechUnderstanderListener speechUnderstandListener = new SpeechUnderstanderListener() {
        @Override
        public void onResult(UnderstanderResult result) {

            // An empty result speaks NO_ANSWER. If music is playing, nothing is spoken and no new
            // understanding is started.
            if(result == null || result.getResultString() == null) {
                if(!SpeechApp.isPlayingMusic()) {
                    mAnswerText = NO_ANSWER;
                    mTts.startSpeaking(mAnswerText, mTtsListener);
                }
            } else {
                Log.e(TAG,"result:" + result.getResultString());
                // handleResult turns the raw result string into text to speak, or null.
                mAnswerText = HandleResult.handleResult(result.getResultString());
                Log.e(TAG, "aaa"+mAnswerText);
                // Worked cases: if the answer is null and no music is playing, NO_ANSWER is
                // spoken; if it is null while music plays, it stays null and the else branch
                // listens again without speaking.
                if (mAnswerText == null  && !SpeechApp.isPlayingMusic()) {
                    mAnswerText = NO_ANSWER;
                }
                Log.e(TAG, "bbb"+mAnswerText);
                if(mAnswerText != null) {
                    mTts.startSpeaking(mAnswerText, mTtsListener);
                    Log.e(TAG, "ccc"+mAnswerText);
                } else {
                    Log.e(TAG,"speak" );
                    mSpeechUnderstander.startUnderstanding(speechUnderstandListener);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            SpeechApp.showTip("当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onEndOfSpeech() {
            SpeechApp.showTip("结束说话");
        }

        @Override
        public void onBeginOfSpeech() {
            SpeechApp.showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            // An understanding error ends the conversation: speech stops, the greeting is
            // restored, wake listening restarts and face 1 is shown.
            mTts.stopSpeaking();

            mAnswerText = WELCOME;
            // 重新开始监听唤醒
            mWaker.startListening(mWakeuperListener);
            mMessage = mHandler.obtainMessage(MainActivity.MSG_FACE_1);
            mHandler.sendMessage(mMessage);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
    };


}
