package com.google.mlkit.vision.barcode;

/** Stand-in (stubs/) for ML Kit's BarcodeScannerOptions: the formats a scanner looks for. */
public class BarcodeScannerOptions {
    final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        /** The formats are bit flags, ORed together. */
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int more : moreFormats) formats |= more;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
