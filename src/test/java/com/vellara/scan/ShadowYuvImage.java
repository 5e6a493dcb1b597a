/*
 * Turns the NV21 rect into ARGB pixels using the full-range BT.601 coefficients, then JPEG-encodes
 * them. The rect must lie inside the image, because the row width doubles as the stride for both
 * planes.
 */
package com.vellara.scan;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The host's missing part: Robolectric leaves YuvImage.compressToJpeg unimplemented. This turns
 * the NV21 rect into ARGB pixels and compresses them with Bitmap.compress.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] data = realImage.getYuvData();
        int width = realImage.getWidth();
        // frame is the size of the Y plane, which is where the interleaved VU plane begins.
        int frame = width * realImage.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = data[y * width + x] & 0xff;
                // One VU pair serves a 2x2 block: pixel (5, 3) reads the pair at frame + width +
                // 4.
                int chroma = frame + (y / 2) * width + (x / 2) * 2;
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                // For mid-grey luma 128 with v and u both 0, every channel is 128; the shifts bind
                // before the ORs.
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000
                        | clamp(luma + 1.402f * v) << 16 | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Rounds, then caps to 0..255: 250 + 1.402 * 20 = 278.04 becomes 255.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
