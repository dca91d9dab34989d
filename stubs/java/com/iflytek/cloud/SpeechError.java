/* Stand-in for the iFlytek speech SDK, which no registry serves: only what the project calls. */
package com.iflytek.cloud;

public class SpeechError {
    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean showCode) {
        return "speech error" + (showCode ? " " + errorCode : "");
    }
}
