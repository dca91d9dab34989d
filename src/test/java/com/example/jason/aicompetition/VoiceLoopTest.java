/*
 * Exercises the voice loop. The wake word brings a greeting. Understood JSON gets its answer or a
 * fixed reply, and listening restarts each time. An understanding error returns the app to sleep,
 * and a music reply plays its song before listening resumes. The wake and say helpers push events
 * into the SDK objects and idle the main looper so the app's posted reactions run, and CupTest
 * reuses both.
 */
package com.example.jason.aicompetition;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.example.jason.aicompetition.application.SpeechApp;
import com.example.jason.aicompetition.util.HandleResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.VoiceWakeuper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class VoiceLoopTest extends AppCase {
    static final String WELCOME = "你好，我是小憨，请问有什么可以帮到你的";
    static final String NO_ANSWER = "这个问题，我还需要学习哦";
    static final String ANSWER = "{\"rc\":0,\"text\":\"今天星期几\",\"answer\":{\"text\":\"今天星期五\"}}";
    static final String SONG = "http://music.test/daoxiang.mp3";
    static final String MUSIC = "{\"rc\":0,\"service\":\"music\",\"text\":\"我想听稻香\",\"answer\":{\"text\":\"为你播放稻香\"},"
            + "\"data\":{\"result\":[{\"name\":\"稻香\",\"downloadUrl\":\"" + SONG + "\"}]}}";

    static void wake() {
        // getWakeuper returns the current wakeuper, so the app must be listening for the wake word
        // at this point.
        VoiceWakeuper.getWakeuper().hear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void say(String result) {
        // Ends the current understanding session and hands result to its listener. If no session
        // is open, nothing happens.
        SpeechUnderstander.getUnderstander().understood(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int face() {
        return shadowOf(activity.<ImageView>findViewById(R.id.sleep_face).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wakeWordGreetsWithTalkingFacesThenUnderstands() {
        VoiceWakeuper.getWakeuper().hear();
        // Hearing the wake word destroys the wakeuper straight away.
        assertNull(VoiceWakeuper.getWakeuper());
        List<Integer> faces = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Running one task at a time records each face change that a single full idle would pass
        // over.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (face() != (faces.isEmpty() ? R.drawable.face1 : faces.get(faces.size() - 1))) {
                faces.add(face());
            }
        }
        // The faces seen while the greeting is spoken, each recorded once when it changes.
        assertEquals(asList(R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face2), faces);
        say(ANSWER);
        assertEquals(asList(WELCOME, "今天星期五"), spoken());
    }

    @Test
    public void answersAndNoAnswersEachRestartUnderstanding() {
        wake();
        // null, empty text and rc 4 each get the no-answer reply. The final ANSWER being answered
        // shows that understanding restarted after every one.
        for (String result : asList(ANSWER, null, "", "{\"rc\":4,\"text\":\"什么是反物质\"}", ANSWER)) {
            say(result);
        }
        assertEquals(asList(WELCOME, "今天星期五", NO_ANSWER, NO_ANSWER, NO_ANSWER, "今天星期五"), spoken());
    }

    @Test
    public void understandingErrorGoesBackToSleep() {
        wake();
        // Any error ends the session, and the app returns to the sleeping face.
        SpeechUnderstander.getUnderstander().failed(new SpeechError(10118));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.face1, face());
        // A new wakeuper exists again, so hearing the wake word greets a second time.
        VoiceWakeuper.getWakeuper().hear();
        assertEquals(asList(WELCOME, WELCOME), spoken());
    }

    @Test
    public void musicPlaysAfterItsAnswerAndUnderstandingRestartsWhenItEnds() {
        // Registers the song with a 5000 ms duration so the player can prepare it and play it to
        // the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(5000, 0));
        wake();
        say(MUSIC);
        assertTrue(SpeechApp.isPlayingMusic());
        // A result while music plays produces no speech, as the final spoken list shows.
        say(null);
        // Speech the service starts during the music does not appear in the spoken list either.
        service.startSpeaking("音乐里不说话");
        // Six seconds covers the five-second song, after which understanding restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(SpeechApp.isPlayingMusic());
        say(ANSWER);
        assertEquals(asList(WELCOME, "为你播放稻香", "今天星期五"), spoken());
    }

    @Test
    public void handleResultReadsTheServiceJson() {
        // rc 4 gives null even though the reply carries an answer text.
        assertNull(HandleResult.handleResult("{\"rc\":4,\"text\":\"你好\",\"answer\":{\"text\":\"不说\"}}"));
        assertNull(HandleResult.handleResult("not json"));
        assertEquals("为你播放稻香", HandleResult.handleResult(MUSIC));
        assertEquals(SONG, SpeechApp.mp3url);
        assertEquals("music", HandleResult.service);
        // Resets the static service field so that later tests do not see "music".
        HandleResult.service = "";
    }
}
