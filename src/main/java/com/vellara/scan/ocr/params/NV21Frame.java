package com.vellara.scan.ocr.params;

import android.graphics.ImageFormat;

/**
 * A camera frame in NV21: the Y plane, then interleaved V and U at half resolution.
 */
public class NV21Frame extends AFrame<byte[]> {
    public NV21Frame(byte[] data, int width, int height) {
        super(data, width, height, ImageFormat.NV21);
    }
}
