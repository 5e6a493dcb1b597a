package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** Stand-in (stubs/) for ML Kit's InputImage: a bitmap handed to a detector. */
public class InputImage {
    final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Only upright bitmaps are passed here, so the rotation is not applied. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
