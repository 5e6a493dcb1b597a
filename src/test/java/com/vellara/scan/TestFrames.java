package com.vellara.scan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.Map;

/**
 * Pictures of parcel labels and the camera frames that show them, for the tests and RunApp.
 */
public class TestFrames {

    /**
     * A white 480x640 label, as close up as a phone takes it: the Code 128 code from its left edge,
     * when given, and text lines under it.
     */
    public static Bitmap label(String code, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        if (code != null) {
            BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 0, 1,
                    Map.of(EncodeHintType.MARGIN, 0));
            int module = 480 / bars.getWidth();
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, 0)) canvas.drawRect(x * module, 250, (x + 1) * module, 350, paint);
            }
        }
        paint.setTextSize(36);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 30, 480 + 60 * i, paint);
        }
        return bitmap;
    }

    /**
     * The NV21 frame that a phone's back camera delivers of the upright picture: the picture
     * turned a quarter counter-clockwise, since the view turns it back.
     */
    public static byte[] nv21(Bitmap upright) {
        int width = upright.getHeight();
        int height = upright.getWidth();
        int[] pixels = new int[width * height];
        upright.getPixels(pixels, 0, height, 0, 0, height, width);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[x * height + height - 1 - y];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                frame[y * width + x] = (byte) (0.299f * r + 0.587f * g + 0.114f * b);
                if (x % 2 == 0 && y % 2 == 0) {
                    int chroma = width * height + (y / 2) * width + x;
                    frame[chroma] = (byte) (0.5f * r - 0.419f * g - 0.081f * b + 128);
                    frame[chroma + 1] = (byte) (-0.169f * r - 0.331f * g + 0.5f * b + 128);
                }
            }
        }
        return frame;
    }
}
