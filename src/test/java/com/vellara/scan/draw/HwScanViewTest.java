package com.vellara.scan.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.vellara.scan.TestFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwScanViewTest {

    private HwScanView newView(int engine) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwScanView view = new HwScanView(activity, activity, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);
        view.changeBarcodeEngine(engine);
        view.startSpot();
        return view;
    }

    /** Hands the label to the camera's preview callback and returns the results broadcast. */
    private static List<Intent> scan(HwScanView view, Bitmap label) {
        shadowOf(view.mCamera).invokePreviewCallback(TestFrames.nv21(label));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> results = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.zlxx356.barcode".equals(intent.getAction())) results.add(intent);
        }
        return results;
    }

    private void assertScans(int engine) {
        List<Intent> results = scan(newView(engine), TestFrames.label("SF123456789012345"));
        assertEquals(1, results.size());
        assertEquals("SF123456789012345", results.get(0).getStringExtra("value"));
        assertEquals("顺丰速运", results.get(0).getStringExtra("company"));
    }

    @Test
    public void zxingScansTrackingNumber() {
        assertScans(3);
    }

    @Test
    public void zbarScansTrackingNumber() {
        assertScans(4);
    }

    @Test
    public void mlKitScansTrackingNumber() {
        assertScans(2);
    }

    @Test
    public void hmsScansTrackingNumber() {
        assertScans(1);
    }
}
