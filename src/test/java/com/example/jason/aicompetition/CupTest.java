/*
 * Drives the cup question from end to end. A drawn JPEG is placed in PhotoCamera, and the app is
 * woken and asked about the cup. Once autofocus is requested the callback is fired, and the test
 * waits for the saved result before reading what was spoken. The tests then check the spoken
 * position, the photo being shown and hidden on timers, the no-cup reply, a screen closed before
 * those timers, and DetectedObject.localization on its own.
 */
package com.example.jason.aicompetition;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.example.jason.aicompetition.application.SpeechApp;
import com.example.jason.aicompetition.util.DetectedObject;
import com.example.jason.aicompetition.util.PhotoManager;

import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class CupTest extends AppCase {
    /**
     * rc 4 still reaches the photo path, because HandleResult checks the text for 杯子 before it
     * reads rc.
     */
    static final String CUP_QUESTION = "{\"rc\":4,\"text\":\"杯子在哪里\"}";

    /** A 400x300 photo on white with the given solid rectangles: colour, then x, y, width, height. */
    static byte[] photo(Object... shapes) throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        // Each shape takes five arguments, so the array length must be a multiple of five.
        for (int i = 0; i < shapes.length; i += 5) {
            g.setColor((Color) shapes[i]);
            g.fillRect((int) shapes[i + 1], (int) shapes[i + 2], (int) shapes[i + 3], (int) shapes[i + 4]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as JPEG, the form the picture callback receives from the camera.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Asks about the cup and lets the app take the photo; returns what was then spoken. */
    List<String> askAboutTheCup(byte[] jpeg) throws Exception {
        PhotoCamera.jpeg = jpeg;
        // The image folder must exist for the saved photo. The old result file is deleted so the
        // size check later sees only this run's output.
        new File(SpeechApp.IMAGE_URL).getParentFile().mkdirs();
        new File(SpeechApp.RESULT_SHOW_URL).delete();
        VoiceLoopTest.wake();
        VoiceLoopTest.say(CUP_QUESTION);
        // Taking the picture first makes the preview visible.
        assertEquals(View.VISIBLE, activity.preview.getVisibility());
        Camera camera = PhotoManager.getInstance().getCameraInstance();
        // Polls up to 500 times with 10 ms sleeps, about five seconds, for the focus request. On
        // timeout the test still goes on.
        for (int i = 0; i < 500 && !shadowOf(camera).hasRequestedAutoFocus(); i++) {
            Thread.sleep(10);
        }
        // Reports focus success to the app's callback. The picture then comes from PhotoCamera
        // with the test JPEG.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Waits in the same way for PhotoManager to log saveBitmap, the sign that the result has
        // been saved.
        for (int i = 0; i < 500 && !logged("PhotoManager", "saveBitmap"); i++) {
            Thread.sleep(10);
        }
        return spoken();
    }

    @Test
    public void cupQuestionSaysWhereTheCupStandsAndShowsThePhoto() throws Exception {
        // The red block spans x 60 to 140 and the blue one x 240 to 360, and the expected answer
        // places the cup left of the chair.
        List<String> spoken = askAboutTheCup(photo(Color.RED, 60, 100, 80, 120, Color.BLUE, 240, 80, 120, 160));
        assertEquals(asList(VoiceLoopTest.WELCOME, "好的，我看一下", "杯子在椅子的左方。"), spoken);
        assertTrue(new File(SpeechApp.RESULT_SHOW_URL).length() > 0);
        ImageView face = activity.findViewById(R.id.sleep_face);
        // After two seconds the preview is hidden and the 400-pixel-wide photo replaces the face.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.preview.getVisibility());
        assertEquals(400, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
        // Four more seconds bring back face2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.face2, shadowOf(face.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoWithoutTheCupSaysSo() throws Exception {
        // Only the blue block is drawn, so the last reply says no cup was seen.
        List<String> spoken = askAboutTheCup(photo(Color.BLUE, 240, 80, 120, 160));
        assertEquals("我没有看到杯子", spoken.get(spoken.size() - 1));
    }

    @Test
    public void closingTheScreenBeforeTheResultShowsLeavesNothingToRun() throws Exception {
        askAboutTheCup(photo(Color.RED, 60, 100, 80, 120));
        // Destroyed before the two-second timer fires. Idling afterwards must raise no exception,
        // and that is the whole check.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void localizationNamesTheSideOfTheLikeliestOther() {
        // The last four numbers are box edges in 0 to 1 image units, in the order left, top,
        // right, bottom, as the cases below bear out.
        DetectedObject cup = new DetectedObject("bottle", "杯子", 5, 0.9f, 0.4f, 0.4f, 0.6f, 0.6f);
        DetectedObject plant = new DetectedObject("pottedplant", "盆栽", 16, 0.5f, 0.4f, 0.7f, 0.6f, 0.9f);
        DetectedObject chair = new DetectedObject("chair", "椅子", 9, 0.8f, 0.4f, 0.0f, 0.6f, 0.2f);
        DetectedObject leftChair = new DetectedObject("chair", "椅子", 9, 0.8f, 0.0f, 0.4f, 0.2f, 0.6f);
        DetectedObject rightChair = new DetectedObject("chair", "椅子", 9, 0.8f, 0.8f, 0.4f, 1.0f, 0.6f);
        // The plant's box lies lower (top 0.7 against 0.4), so the cup is said to be above it.
        assertEquals("杯子在盆栽的上方。", cup.localization(new ArrayList<>(asList(plant))));
        // With the plant (0.5) and the chair (0.8) both present, the chair is named because its
        // confidence is higher.
        assertEquals("杯子在椅子的下方。", cup.localization(new ArrayList<>(asList(plant, chair))));
        assertEquals("杯子在椅子的右方。", cup.localization(new ArrayList<>(asList(leftChair))));
        assertEquals("杯子在椅子的左方。", cup.localization(new ArrayList<>(asList(rightChair))));
        // An empty list gives a fixed reply instead of a position.
        assertEquals("我只到看到一个杯子", cup.localization(new ArrayList<DetectedObject>()));
    }
}
