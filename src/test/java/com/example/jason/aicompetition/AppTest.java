/*
 * Checks the app's start-up and shutdown as a whole. It covers the speech utility setup and
 * client, the boot broadcast's tip, the main screen's first state and storage permission request,
 * and the release of the camera and wakeuper when the activity and service close.
 */
package com.example.jason.aicompetition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.example.jason.aicompetition.application.SpeechApp;
import com.example.jason.aicompetition.services.SpeechServices;
import com.example.jason.aicompetition.util.PhotoManager;
import com.iflytek.cloud.VoiceWakeuper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends AppCase {

    @Test
    public void appStartSetsUpSpeechTipAndClient() {
        // Read from the log, because createUtility only logs the parameters it is given.
        assertTrue(logged("SpeechUtility", "createUtility: appid=YOUR_XUNFEI_APP_ID,engine_mode=msc"));
        assertNotNull(SpeechApp.mClient);
        SpeechApp.showTip("tip");
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootShowsTip() {
        // The broadcast is delivered on the main looper, so the looper is idled before the toast
        // is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("boot complement", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenShowsSleepingFaceAndStartsTheService() {
        // face1 is the sleeping face, and the camera preview stays hidden until a photo is taken.
        assertEquals(R.drawable.face1, shadowOf(activity.<ImageView>findViewById(R.id.sleep_face).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.preview.getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(SpeechServices.class.getName(), started.getComponent().getClassName());
        // These log lines show that the detection model loaded and the label file was read at
        // start-up, with bottle mapped to 杯子.
        assertTrue(logged("MainActivity", "yolov2tiny_load_model_result:true"));
        assertTrue(logged("MainActivity", "readCacheLabelFromLocalFile: bottle 杯子"));
    }

    @Test
    public void storageRationaleShowsToastAndStillAsks() {
        // The rationale flag must be set before a second activity is built, because the check runs
        // during its setup.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("请开通储存权限，否则会耗费更多流量！", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void shutDownReleasesCameraAndSpeech() {
        // The camera PhotoManager holds while the screen is open. Destroying the activity must
        // release it.
        Camera camera = PhotoManager.getInstance().getCameraInstance();
        screen.destroy();
        assertTrue(shadowOf(camera).isReleased());
        // The service's onDestroy must destroy the current wakeuper, which clears the static one.
        service.onDestroy();
        assertNull(VoiceWakeuper.getWakeuper());
    }
}
