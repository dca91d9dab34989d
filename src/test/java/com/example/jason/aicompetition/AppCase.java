/*
 * Base for the app tests. Before each test it runs MainActivity through its whole start-up and
 * takes the service intent the activity asked Android to start. It then creates and starts
 * SpeechServices with that intent, so subclasses see the activity and the running service
 * together. Two helpers read Robolectric's captured log.
 */
package com.example.jason.aicompetition;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.jason.aicompetition.services.SpeechServices;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The app as Android joins it: the launcher activity, then the service it asked to start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    ActivityController<MainActivity> screen;
    MainActivity activity;
    Intent started;
    SpeechServices service;

    @Before
    public void launch() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // The intent the activity sent, reused below so the service starts exactly as Android
        // would start it.
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start of the service would.
        service = Robolectric.buildService(SpeechServices.class, started).create().startCommand(0, 1).get();
    }

    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only an exact match of the whole message counts, not a message that merely contains
            // msg.
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /** What the speech stand-in was asked to say, in order. */
    static List<String> spoken() {
        // Pending main-thread work runs first, so speech started from posted callbacks is in the
        // log too.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            // Strips the "speak: " prefix that SpeechSynthesizer puts before every text it logs.
            texts.add(item.msg.substring("speak: ".length()));
        }
        return texts;
    }
}
