package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import standin.Decoding;

/**
 * Stand-in (stubs/) for ML Kit's BarcodeScanner: process decodes the image's bitmap with ZXing
 * for the options' formats and returns a finished task with the codes found (empty when none).
 */
public class BarcodeScanner implements Closeable {
    private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);

    BarcodeScanner(BarcodeScannerOptions options) {
        if ((options.formats & Barcode.FORMAT_CODE_128) != 0) formats.add(BarcodeFormat.CODE_128);
    }

    public Task<List<Barcode>> process(InputImage image) {
        try {
            List<Barcode> barcodes = new ArrayList<>();
            for (Result result : Decoding.decode(image.getBitmapInternal(), formats)) {
                barcodes.add(new Barcode(result.getText()));
            }
            return new Task<>(barcodes, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }

    /** Nothing is held open here; the type still says IOException, as Closeable does. */
    @Override
    public void close() throws IOException {
    }
}
