/*
 * Robolectric tests of the OCR helpers, each checked through sizes and sample pixels or bytes.
 * Camera frames are turned upright and cropped by relative regions. Frame data is packed into a
 * buffer that is reused while the frame keeps its size and type. Model assets are copied out to
 * files only once. A kept label image is cropped to the receivers' word boxes. OTHER_FRAME is a
 * frame of neither known type and drives the null and false paths.
 */
package com.vellara.scan.ocr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import com.vellara.scan.TestFrames;
import com.vellara.scan.ocr.model.OCRReceiver;
import com.vellara.scan.ocr.params.AFrame;
import com.vellara.scan.ocr.params.ARGBFrame;
import com.vellara.scan.ocr.params.NV21Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OcrHelpersTest {

    /**
     * Neither an ARGBFrame nor an NV21Frame, so createBitmap gives null and DataBuffer.put gives
     * false for it.
     */
    private static final AFrame<Object> OTHER_FRAME = new AFrame<Object>(null, 2, 2, 0) {
    };

    @Test
    public void bitmapFromFramesIsTurnedAndCropped() {
        // Upright: black top half, white bottom half; the camera delivers it turned counter-clockwise.
        Bitmap upright = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        upright.eraseColor(Color.WHITE);
        // A default Paint fills with black, so rows 0 to 320 of the 640 are dark.
        new Canvas(upright).drawRect(0, 0, 480, 320, new Paint());
        // A 640x480 frame turned by 90 degrees gives a 480x640 bitmap, and a null roi keeps the
        // whole frame.
        Bitmap turned = BitmapUtils.createBitmap(new NV21Frame(TestFrames.nv21(upright), 640, 480), null, 90);
        assertEquals(480, turned.getWidth());
        assertEquals(640, turned.getHeight());
        // Thresholds, not exact colours, leave room for rounding in the YUV conversion.
        assertTrue(Color.red(turned.getPixel(240, 100)) < 50);
        assertTrue(Color.red(turned.getPixel(240, 540)) > 200);
        // roi is left, top, right, bottom: the right half of the camera's frame is the upright bottom.
        Bitmap bottom = BitmapUtils.createBitmap(new NV21Frame(TestFrames.nv21(upright), 640, 480), new float[]{0.5f, 0f, 1f, 1f}, 90);
        assertEquals(480, bottom.getWidth());
        assertEquals(320, bottom.getHeight());
        assertTrue(Color.red(bottom.getPixel(240, 160)) > 200);

        int[] argb = new int[8 * 4];
        argb[0] = Color.RED;
        // Half of 8x4 on each side gives 4x2, starting at pixel 0, which is red.
        Bitmap quarter = BitmapUtils.createBitmap(new ARGBFrame(argb, 8, 4), new float[]{0f, 0f, 0.5f, 0.5f}, 0);
        assertEquals(4, quarter.getWidth());
        assertEquals(2, quarter.getHeight());
        assertEquals(Color.RED, quarter.getPixel(0, 0));
        // Index 2 * 8 + 4 is row 2, column 4: the top-left pixel of the lower-right quarter.
        argb[2 * 8 + 4] = Color.BLUE;
        Bitmap corner = BitmapUtils.createBitmap(new ARGBFrame(argb, 8, 4), new float[]{0.5f, 0.5f, 1f, 1f}, 0);
        assertEquals(4, corner.getWidth());
        assertEquals(2, corner.getHeight());
        assertEquals(Color.BLUE, corner.getPixel(0, 0));

        assertNull(BitmapUtils.createBitmap(OTHER_FRAME, null, 0));
        // Bytes 1 to 3 of a PNG signature read "PNG", so the string decodes with Base64.DEFAULT
        // into a real PNG.
        byte[] png = Base64.decode(BitmapUtils.encodeToBase64(quarter, Bitmap.CompressFormat.PNG, 100), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void dataBufferIsReusedUntilTheFrameChanges() {
        DataBuffer buffer = new DataBuffer();
        int[] argb = {1, 2, 3, 4, 5, 6, 7, 8};
        assertTrue(buffer.put(new ARGBFrame(argb, 4, 2)));
        ByteBuffer first = buffer.get();
        // 8 ARGB ints of 4 bytes each need 32 bytes.
        assertEquals(32, first.capacity());
        assertEquals(8, first.asIntBuffer().get(7));
        buffer.put(new ARGBFrame(argb, 4, 2));
        // The same size and type keep the same ByteBuffer object.
        assertSame(first, buffer.get());
        // Same size, other format: NV21 takes 12 bits a pixel.
        assertTrue(buffer.put(new NV21Frame(new byte[12], 4, 2)));
        assertNotSame(first, buffer.get());
        assertEquals(12, buffer.get().capacity());
        buffer.put(new float[]{1f, 2f});
        assertEquals(2f, buffer.get().asFloatBuffer().get(1), 0f);
        buffer.put(new byte[5]);
        assertEquals(5, buffer.get().capacity());
        // An array put leaves no frame's buffer behind for the next frame put.
        buffer.put(new ARGBFrame(argb, 4, 2));
        buffer.put(new float[4]);
        assertTrue(buffer.put(new ARGBFrame(argb, 4, 2)));
        // float[4] takes only 16 bytes, so the capacity of 32 shows the frame's size is worked out
        // again.
        assertEquals(32, buffer.get().capacity());
        assertFalse(buffer.put(OTHER_FRAME));
        buffer.clear();
        assertNull(buffer.get());
    }

    @Test
    public void assetsAreCopiedOutOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The assets folder "models" holds one file, det.bin, whose text is "model".
        String[] paths = FileUtils.getFilePaths(context, "models");
        assertEquals(1, paths.length);
        File copy = new File(paths[0]);
        assertEquals("model", Files.readString(copy.toPath()));
        Files.writeString(copy.toPath(), "cached");
        // The copy already exists, so it is neither written again nor moved, and the changed text
        // stays.
        assertEquals(copy.getPath(), FileUtils.getFilePath(context, "models", "det.bin"));
        assertEquals("cached", Files.readString(copy.toPath()));
        // An asset that does not exist gives an empty path, not null.
        assertEquals("", FileUtils.getFilePath(context, "models", "missing.bin"));
    }

    @Test
    public void nativeLibraryLoads() {
        assertTrue(OtherUtils.loadNativeLibrary());
    }

    @Test
    public void keptImageIsCroppedToTheReceiversWords() {
        Bitmap label = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        label.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Rect name = new Rect(10, 10, 50, 30);
        OCRImageAndWordPositionKeeper.keep("SF1", jpeg.toByteArray(), Map.of("张三", name, "13812345678", new Rect(60, 20, 120, 40)));

        // The union of the two word boxes runs from (10, 10) to (120, 40), which is 110 wide and
        // 30 high.
        Bitmap crop = OCRImageAndWordPositionKeeper.cropReceiverImage(
                List.of(new OCRReceiver("张三"), new OCRReceiver("13812345678")));
        assertEquals(110, crop.getWidth());
        assertEquals(30, crop.getHeight());
        assertEquals(name, OCRImageAndWordPositionKeeper.getWordRect("SF1", "张三"));
        // The stored JPEG comes back at its full 200-pixel width.
        assertEquals(200, OCRImageAndWordPositionKeeper.getOCRImage("SF1").getWidth());
        // An id that was never kept gives null for both the word box and the image.
        assertNull(OCRImageAndWordPositionKeeper.getWordRect("SF2", "张三"));
        assertNull(OCRImageAndWordPositionKeeper.getOCRImage("SF2"));
    }
}
