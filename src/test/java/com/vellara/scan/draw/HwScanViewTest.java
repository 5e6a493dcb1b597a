/*
 * Drives HwScanView through the camera's preview callback and asserts on the broadcasts it sends.
 * Each frame is the label as the back camera would deliver it. The tests cover each engine, the
 * number rules, saved photos, the scan box mapping, the OCR follow-up and the launcher activity.
 */
package com.vellara.scan.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.vellara.scan.TestFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwScanViewTest {

    /**
     * The view needs a real size, since getScanBoxAreaRect returns null while the height is 0.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static HwScanView newView(int engine) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwScanView view = new HwScanView(activity, activity, null);
        layout(view, 480, 640);
        view.changeBarcodeEngine(engine);
        return view;
    }

    /** Starts spotting, hands the label to the camera's preview callback and returns the result broadcast, or null. */
    static Intent scan(HwScanView view, Bitmap label) {
        // startSpot opens the camera, so mCamera is set before frame reads it.
        view.startSpot();
        return frame(view, label);
    }

    /** Hands the label to the camera's preview callback as it is and returns the result broadcast, or null. */
    private static Intent frame(HwScanView view, Bitmap label) {
        // A copy of the earlier broadcasts, so that only intents sent for this frame count; if
        // several match, the last one wins.
        List<Intent> before = List.copyOf(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        shadowOf(view.mCamera).invokePreviewCallback(TestFrames.nv21(label));
        // Runs the main looper's pending tasks, so that posted work and broadcasts finish before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (!before.contains(intent) && "com.zlxx356.barcode".equals(intent.getAction())) result = intent;
        }
        return result;
    }

    private static String scanned(HwScanView view, String code) {
        Intent result = scan(view, TestFrames.label(code));
        return result == null ? null : result.getStringExtra("value");
    }

    private static void assertScans(int engine) {
        Intent result = scan(newView(engine), TestFrames.label("SF123456789012345"));
        assertEquals("SF123456789012345", result.getStringExtra("value"));
        assertEquals("顺丰速运", result.getStringExtra("company"));
        // img is empty because showPhoto was not called.
        assertEquals("", result.getStringExtra("img"));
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

    @Test
    public void decodedNumbersFollowTheRules() {
        HwScanView view = newView(3);
        // PJ and ZDYZ skip the pattern; the value keeps letters, digits, '-', brackets and parentheses.
        assertEquals("PJ-ab12345", scanned(view, "PJ-ab 1234/5"));
        assertEquals("ZDYZab1234", scanned(view, "ZDYZab1234"));
        assertNull(scanned(view, "sf123456789012345"));
        assertNull(scanned(view, "PJ12345"));
        // A dropped number leaves spotting on: the next frame is decoded.
        assertEquals("SF123456789012345", frame(view, TestFrames.label("SF123456789012345")).getStringExtra("value"));
        // A PJ number of 26 characters is not sent.
        assertNull(scanned(view, "PJ" + "1".repeat(24)));
        // Without the pattern, as with ML Kit, only a bracketed result may be short.
        HwScanView mlKit = newView(2);
        assertEquals("[ab1]", scanned(mlKit, "[ab1]"));
        assertNull(scanned(mlKit, "ab1"));
    }

    @Test
    public void showPhotoSavesTheLabelAndHidePhotoStops() throws IOException {
        // The photo should land in a sub-folder named after the scan type.
        HwScanView view = newView(3);
        view.changeScanType("express");
        view.showPhoto();
        File img = new File(scan(view, TestFrames.label("JT12345678901234")).getStringExtra("img"));
        assertEquals("express", img.getParentFile().getName());
        byte[] jpeg = Files.readAllBytes(img.toPath());
        // The saved JPEG is 480 wide, the upright label's width rather than the frame's 640, so
        // the picture was turned back before saving.
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        view.hidePhoto();
        assertEquals("", scan(view, TestFrames.label("JT12345678901234")).getStringExtra("img"));
    }

    @Test
    public void scanBoxMapsToTheTurnedFrame() {
        ScanBoxView box = new ScanBoxView(RuntimeEnvironment.getApplication());
        layout(box, 240, 320);
        assertEquals(new Rect(0, 200, 480, 440), box.getScanBoxAreaRect(640));
        box.setTopOffset(20, 40, false);
        assertEquals(new Rect(40, 80, 440, 280), box.getScanBoxAreaRect(640));
        box.setTopOffset(0, 300, false);
        assertEquals(new Rect(0, 600, 480, 640), box.getScanBoxAreaRect(640));
        box.setFull(true);
        assertEquals(new Rect(0, 0, 480, 640), box.getScanBoxAreaRect(640));
    }

    @Test
    public void ocrSendsTheNumberAgainWithThePhone() throws InterruptedException {
        HwScanView view = newView(3);
        view.setEnableOcr(true);
        scan(view, TestFrames.label("SF123456789012345", "电话 13812345678"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The OCR broadcast comes later than the first, so the loop sleeps and idles the looper up
        // to 300 times, at most 30 seconds.
        for (int i = 0; i < 300 && sent.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, sent.size());
        // The first broadcast carries the number without a phone, and the second repeats it with
        // the phone and the saved crop.
        assertEquals("", sent.get(0).getStringExtra("phone"));
        assertEquals("SF123456789012345", sent.get(1).getStringExtra("value"));
        assertEquals("13812345678", sent.get(1).getStringExtra("phone"));
        assertTrue(new File(sent.get(1).getStringExtra("ocrImg")).isFile());
    }

    @Test
    public void launcherShowsTheScannedNumber() throws ClassNotFoundException {
        Activity activity = RunApp.launch();
        RunApp.feed(activity, TestFrames.label("YT1234567890123"));
        // The tip ends with a space because the phone extra is empty.
        assertEquals("YT1234567890123 圆通速递 ", RunApp.scanView(activity).mScanBoxView.mTipText);
    }
}
