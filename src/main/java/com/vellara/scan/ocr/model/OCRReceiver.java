package com.vellara.scan.ocr.model;

/**
 * A receiver's field read from a label, with the OCR word that it came from.
 */
public class OCRReceiver {
    private final String sourceWord;

    public OCRReceiver(String sourceWord) {
        this.sourceWord = sourceWord;
    }

    public String getSourceWord() {
        return sourceWord;
    }
}
