package com.vellara.scan.draw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.vellara.scan.TestFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the app in Robolectric, its host here, doing the host's part:
 * mvn -q test -Dtest=RunApp [-Dframe=IMAGE]. It launches the launcher activity from the manifest,
 * hands the image to the back camera as a preview frame, prints the extras of each broadcast and
 * writes a screenshot of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    static HwScanView scanView(Activity activity) {
        return (HwScanView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The back camera delivers the upright picture turned a quarter counter-clockwise, at its preview size. */
    static void feed(Activity activity, Bitmap picture) {
        Camera camera = scanView(activity).mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap upright = Bitmap.createScaledBitmap(picture, size.height, size.width, true);
        shadowOf(camera).invokePreviewCallback(TestFrames.nv21(upright));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws ClassNotFoundException, IOException {
        Activity activity = launch();
        String frame = System.getProperty("frame");
        if (frame != null) {
            byte[] image = Files.readAllBytes(Paths.get(frame));
            feed(activity, BitmapFactory.decodeByteArray(image, 0, image.length));
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                for (String key : intent.getExtras().keySet()) {
                    System.out.println(intent.getAction() + " " + key + "=" + intent.getExtras().get(key));
                }
            }
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
