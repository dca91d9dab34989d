/*
 * Runs an object detector on photos from the camera, speaks where a bottle sits among the other
 * detected objects, and shows the result in place of an animated face. PhotoManager gets the
 * picture callback and mHandler. Each taken picture is written to SpeechApp.IMAGE_URL, and
 * predictImage then runs on a new thread: it detects on a 300x300 copy, draws boxes on the full
 * image, speaks through the statically registered SpeechServices, and posts the annotated bitmap
 * back to mHandler. The isShowResult flag blocks face messages from the moment MSG_DISMISS_CAMERA
 * shows the result until MSG_SHOWING clears it four seconds later.
 */
package com.example.jason.aicompetition;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.jason.aicompetition.application.SpeechApp;
import com.example.jason.aicompetition.services.SpeechServices;
import com.example.jason.aicompetition.util.CameraPreview;
import com.example.jason.aicompetition.util.DetectedObject;
import com.example.jason.aicompetition.util.MobilenetSsd;
import com.example.jason.aicompetition.util.PhotoManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The public MSG_* codes are the what values that mHandler understands; the same handler is passed
 * to both PhotoManager and SpeechServices.
 */
public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private final String KEY_BITMAP = "bitmap";
    /**
     * DELAY_LONG is how long a result bitmap stays on screen before MSG_SHOWING, and DELAY_SHORT
     * is the wait after prediction before the camera is dismissed.
     */
    private final int DELAY_LONG = 4000;
    private final int DELAY_SHORT = 2000;
    public static final int MSG_FACE_1 = 1;
    public static final int MSG_FACE_2 = 2;
    public static final int MSG_FACE_3 = 3;
    public static final int MSG_FACE_4 = 4;
    public static final int MSG_SET_IMAGE = 5;
    public static final int MSG_DISMISS_CAMERA = 6;
    public static final int MSG_VISIBLE_CAMERA = 7;
    public static final int MSG_SHOWING = 8;

    /**
     * These two lists run in parallel and are indexed by the detector's class id, so entry i comes
     * from the i-th well-formed line of word_mobile.txt; a skipped malformed line shifts every
     * later id.
     */
    private ArrayList<String> mResultLabel = new ArrayList<>();
    private ArrayList<String> mResultLabelCn = new ArrayList<>();
    private MobilenetSsd mMobilenetSsd = new MobilenetSsd();
    private ArrayList<DetectedObject> mResultList = new ArrayList<>();
    private boolean mLoadResult = false;
    /**
     * The values are batch, channels, height and width, but only the height and width entries
     * (300, 300) are read here.
     */
    private final int ddims[] = {1, 3, 300, 300};
    private ImageView imageView;
    private Bitmap bmp = null;
    PhotoManager mPhotoManager;
    private CameraPreview mPreview;
    /**
     * While true, the MSG_FACE_* cases leave the result image in place instead of swapping faces.
     */
    private boolean isShowResult = false;
    FrameLayout preview;
    /**
     * This is static so registerService can set it without an activity instance; predictImage
     * speaks through it, so a service must be registered before a picture is processed.
     */
    @SuppressLint("StaticFieldLeak")
    private static SpeechServices mSpeechServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.demo_with_face);

        imageView = findViewById(R.id.sleep_face);
        preview = findViewById(R.id.photo_preview);

        // init must run before getCameraInstance, because it hands PhotoManager the picture
        // callback and the handler it needs.
        mPhotoManager = PhotoManager.getInstance();
        mPhotoManager.init(this, mPicture, mHandler);

        mPreview = new CameraPreview(this, mPhotoManager.getCameraInstance());
        preview.addView(mPreview);
        // The preview stays hidden until MSG_VISIBLE_CAMERA shows it and starts preview.
        preview.setVisibility(View.GONE);

        // The handler is set before the service starts so the service has a target for its
        // messages.
        SpeechServices.setHandler(mHandler);
        checkPermission();
        Intent intent = new Intent(this, SpeechServices.class);
        startService(intent);

        // A load failure is only logged, and mLoadResult then stays false.
        try {
            initMobilenetSsd();
        } catch (IOException e) {
            Log.e(TAG, "initMobilenetSsd error");
        }

        readCacheLabelFromLocalFile();
    }

    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请开通储存权限，否则会耗费更多流量！", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            Log.i(TAG, "checkPermission: 已经授权！write");
        }
    }

    private void readCacheLabelFromLocalFile() {
        try {
            AssetManager assetManager = getApplicationContext().getAssets();
            // Each line is expected as an English label and a Chinese label separated by a single
            // space; any other split count is logged and skipped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("word_mobile.txt")));
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                Log.i(TAG, "readCacheLabelFromLocalFile: " + readLine);
                String[] temp = readLine.split(" ");
                if (temp.length == 2){
                    mResultLabel.add(temp[0]);
                    mResultLabelCn.add(temp[1]);
                }else {
                    Log.w(TAG, "readCacheLabelFromLocalFile: word_mobile.txt format error");
                }
            }
            reader.close();
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Reads the param asset and then the weights asset into buffers sized by available(), and
     * passes them to Init in that order.
     */
    private void initMobilenetSsd() throws IOException {
        AssetManager mgr = getAssets();
        InputStream assetsInputStream = mgr.open("mobilenet_ssd.param.bin");
        int available = assetsInputStream.available();
        byte[] param = new byte[available];
        assetsInputStream.read(param);
        assetsInputStream.close();

        InputStream binInputStream = mgr.open("mobilenet_ssd.bin");
        int binAvailable = binInputStream.available();
        byte[] bin = new byte[binAvailable];
        binInputStream.read(bin);
        binInputStream.close();

        mLoadResult = mMobilenetSsd.Init(param, bin);

        Log.d(TAG, "yolov2tiny_load_model_result:" + mLoadResult);
    }

    /**
     * Runs on the worker thread started by mPicture, so it touches views only through messages to
     * mHandler.
     */
    private void predictImage(String image_path) {
        Bitmap bmp = mPhotoManager.getScaleBitmap(image_path);
        // The copy is mutable ARGB_8888 because the Canvas below draws the boxes directly into it.
        Bitmap rgba = bmp.copy(Bitmap.Config.ARGB_8888, true);
        // resize to 300x300
        Bitmap input_bmp = Bitmap.createScaledBitmap(rgba, ddims[2], ddims[3], false);
        try {
            long start = System.currentTimeMillis();
            // get predict result
            detect(input_bmp);

            Log.d(TAG, "length of result: " + mResultList.size());
            long end = System.currentTimeMillis();
            long time = end - start;

            StringBuilder showText = new StringBuilder();
            // If more than one bottle is detected, the last one in the list is the one kept.
            DetectedObject bottle = null;
            Canvas canvas = new Canvas(rgba);
            for (DetectedObject object : mResultList) {
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);//不填充
                paint.setStrokeWidth(2);

                // Box coordinates are fractions of the image, so they are scaled by the full
                // bitmap's size; for example, left 0.25 on a 1200-pixel-wide bitmap gives x = 300.
                canvas.drawRect(object.getLeft() * rgba.getWidth(), object.getTop() * rgba.getHeight(), object.getRight() * rgba.getWidth(), object.getBottom() * rgba.getHeight(), paint);

                showText.append("result").append("\n");
                showText.append("name：").append(object.getName()).append("\t");
                showText.append("probability：").append(object.getProbability()).append("\n");
                if (object.getName().equals("bottle")){
                    bottle = object;
                }
            }

            showText.append("time: (ms) ").append(time);
            Log.i(TAG, "predictImage: "+showText.toString());

            if (bottle != null){
                // The bottle is removed first so that localization compares it only against the
                // other objects.
                mResultList.remove(bottle);
                String ans = bottle.localization(mResultList);
                mSpeechServices.startSpeaking(ans);
                Log.i(TAG, "predictImage: localization" + ans);
            }else {
                mSpeechServices.startSpeaking("我没有看到杯子");
            }

            // set bitmap
            Message message = mHandler.obtainMessage(MSG_DISMISS_CAMERA);
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_BITMAP, rgba);
            message.setData(bundle);
            mHandler.sendMessageDelayed(message, DELAY_SHORT);

            mPhotoManager.saveBitmap(rgba);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The detector returns a flat array of six floats per object: class id, probability, left,
     * top, right, bottom. For example, 12 floats yield two objects. An id outside the label lists
     * throws, and that exception is caught in predictImage.
     */
    private void detect(Bitmap input_bmp) {
        // mResultList is a shared field that is reused across pictures, so results from the
        // previous photo must be dropped first.
        mResultList.clear();

        float[] result = mMobilenetSsd.Detect(input_bmp);
        int objectSize = result.length;
        Log.i(TAG, "detect: result num: "+objectSize/6);
        for (int i = 0; i < objectSize; ) {
            int id = (int) result[i++];
            String name = mResultLabel.get(id);
            String nameCn = mResultLabelCn.get(id);

            float pro = result[i++];
            float left = result[i++];
            float top = result[i++];
            float right = result[i++];
            float bottom = result[i++];

            DetectedObject object = new DetectedObject(name, nameCn, id, pro, left, top, right, bottom);
            mResultList.add(object);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending delayed messages stops MSG_DISMISS_CAMERA or MSG_SHOWING from touching
        // views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mResultLabel = null;
        mMobilenetSsd = null;
        mPhotoManager.clear();
        mPhotoManager = null;
        Log.d(TAG, "onDestroy");
    }

    /**
     * Writes each captured picture's bytes to the one fixed path, replacing the previous photo,
     * and then starts prediction on it.
     */
    private PictureCallback mPicture = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            File pictureFile = new File(SpeechApp.IMAGE_URL);
            try {
                // A failure here is only logged, because FileOutputStream below creates the file
                // anyway when it can.
                pictureFile.createNewFile();
            } catch (Exception e) {
                Log.w(TAG, "onPictureTaken: pictureFile create fail " + e);
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.close();
                // Detection runs on its own thread so the camera callback returns without waiting
                // for the model.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        predictImage(SpeechApp.IMAGE_URL);
                    }
                }).start();

                Log.d(TAG, "onPictureTaken: take picture successfully");
            } catch (Exception e) {
                Log.d(TAG, "保存图片失败" + e);
            }
        }
    };

    //Handler对象由主线程创建
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FACE_1:
                    // Face changes are ignored while a detection result is on screen.
                    if (!isShowResult) {
                        imageView.setImageResource(R.drawable.face1);
                    }
                    break;
                case MSG_FACE_2:
                    if (!isShowResult) {
                        imageView.setImageResource(R.drawable.face2);
                    }
                    break;
                case MSG_FACE_3:
                    if (!isShowResult) {
                        imageView.setImageResource(R.drawable.face3);
                    }
                    break;
                case MSG_FACE_4:
                    if (!isShowResult) {
                        imageView.setImageResource(R.drawable.face4);
                    }
                    break;
                // Hides the camera, marks the result as showing, displays the annotated bitmap,
                // and schedules MSG_SHOWING after DELAY_LONG (4 s) to return to the face.
                case MSG_DISMISS_CAMERA: {
                    mPhotoManager.stopPreview();
                    preview.setVisibility(View.GONE);
                    isShowResult = true;
                    Log.i(TAG, "handleMessage: 关闭预览");
                    Bundle bundle = msg.getData();
                    bmp = bundle.getParcelable(KEY_BITMAP);
                    imageView.setImageBitmap(bmp);
                    Log.i(TAG, "handleMessage: setImageBitmap");
                    Message newMessage = mHandler.obtainMessage(MSG_SHOWING);
                    mHandler.sendMessageDelayed(newMessage, DELAY_LONG);
                    break;
                }
                case MSG_VISIBLE_CAMERA:
                    preview.setVisibility(View.VISIBLE);
                    mPhotoManager.startPreview();
                    break;
                case MSG_SHOWING: {
                    // The flag is cleared before MSG_FACE_2 is sent, otherwise that message would
                    // be ignored by its own isShowResult check.
                    isShowResult = false;
                    Message message = mHandler.obtainMessage(MSG_FACE_2);
                    mHandler.sendMessage(message);
                    Log.i(TAG, "handleMessage: MSG_FACE_2");
                    break;
                }
                case MSG_SET_IMAGE:
                    // This case expects encoded image bytes under KEY_BITMAP and decodes them,
                    // unlike MSG_DISMISS_CAMERA, which carries a Parcelable bitmap under the same
                    // key.
                    byte[] bmap = msg.getData().getByteArray(KEY_BITMAP);
                    ByteArrayOutputStream outPut = new ByteArrayOutputStream();
                    bmp = BitmapFactory.decodeByteArray(bmap, 0, bmap.length);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outPut);
                    imageView.setImageBitmap(bmp);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The service registers itself here so that predictImage can reach it through the static
     * field.
     */
    public static void registerService(SpeechServices service) {
        mSpeechServices = service;
    }

    public static void unRegisterService() {
        mSpeechServices = null;
    }
}
