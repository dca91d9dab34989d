/* Stand-in for the iFlytek speech SDK, which no registry serves: only what the project calls. */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechUnderstanderListener {
    void onResult(UnderstanderResult result);

    void onVolumeChanged(int volume, byte[] data);

    void onEndOfSpeech();

    void onBeginOfSpeech();

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
