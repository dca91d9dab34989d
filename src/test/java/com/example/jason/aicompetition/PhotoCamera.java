package com.example.jason.aicompetition;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, except that a picture hands the app the JPEG a test gives. */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    static byte[] jpeg;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
        picture.onPictureTaken(jpeg, null);
    }
}
