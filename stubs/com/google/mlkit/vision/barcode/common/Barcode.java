package com.google.mlkit.vision.barcode.common;

/** Stand-in (stubs/) for ML Kit's Barcode: one code that BarcodeScanner found. */
public class Barcode {
    public static final int FORMAT_CODE_128 = 1;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
