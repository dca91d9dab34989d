/*
 * Shows a short tip through the application's shared toast for any broadcast this receiver gets,
 * whatever its action.
 */
package com.example.jason.aicompetition.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.jason.aicompetition.application.SpeechApp;

public class StartOnBootBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        SpeechApp.showTip("boot complement");
    }
}
