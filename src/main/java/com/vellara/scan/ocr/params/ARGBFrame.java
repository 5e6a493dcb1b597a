package com.vellara.scan.ocr.params;

import android.graphics.ImageFormat;

/**
 * A frame of ARGB_8888 pixels, one int each.
 */
public class ARGBFrame extends AFrame<int[]> {
    public ARGBFrame(int[] data, int width, int height) {
        super(data, width, height, ImageFormat.FLEX_RGBA_8888);
    }
}
