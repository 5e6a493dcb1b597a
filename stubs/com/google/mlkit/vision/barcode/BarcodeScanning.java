package com.google.mlkit.vision.barcode;

/** Stand-in (stubs/) for ML Kit's BarcodeScanning: it makes the scanners. */
public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
