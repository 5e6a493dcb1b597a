/*
 * Keeps, in static fields, the JPEG image and the per-word rectangles of one OCR result, keyed by
 * its mail number, and crops regions from it. keep replaces everything at once. getOCRImage and
 * getWordRect answer only for the mail number currently kept. cropReceiverImage unites the
 * rectangles of the receivers' source words and cuts that area out of the image, caching the
 * decoded Bitmap until the next keep. Being static, this state is shared by every caller in the
 * process, and nothing locks it.
 */
package com.vellara.scan.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import com.vellara.scan.ocr.model.OCRReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCRImageAndWordPositionKeeper {

    private static String mailNO = null;
    private static byte[] imageJpeg = null;
    private static Bitmap imageBitmap = null;
    /**
     * Maps a word's text to its rectangle, which the crop checks against the image's pixel bounds.
     */
    private static Map<String, Rect> wordRect = new HashMap<>();

    public static Bitmap cropReceiverImage(List<OCRReceiver> pReceiverOCR) {
        try {
            List<String> aWord = retrieveWordFromReceiver(pReceiverOCR);
            if (aWord != null && !aWord.isEmpty()) {
                // Words with no stored rectangle are skipped; if none match, the union stays empty
                // and nothing is cropped.
                Rect aRect = unionWordRect(aWord);
                if (aRect != null && !aRect.isEmpty()) {
                    if (imageBitmap == null && imageJpeg != null) {
                        // The JPEG is decoded once here and reused by later crops and by
                        // getOCRImage until keep or reset clears it.
                        imageBitmap = BitmapFactory.decodeByteArray(imageJpeg, 0, imageJpeg.length);
                    }
                    if (imageBitmap != null) {
                        Rect aImageRect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
                        // The union must lie wholly inside the image; for example, a 10,20 to
                        // 110,60 union in a 640x480 image gives a 100x40 crop, and one past an
                        // edge gives null.
                        if (aImageRect.contains(aRect)) {
                            return Bitmap.createBitmap(imageBitmap, aRect.left, aRect.top, aRect.width(), aRect.height());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from decoding or cropping also ends in null.
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getOCRImage(String pMailNO) {
        // TextUtils.equals is true for two nulls, so a null query matches before anything is kept.
        if (TextUtils.equals(pMailNO, mailNO)) {
            if (imageBitmap == null) {
                if (imageJpeg == null) {
                    return null;
                }
                // Decodes a fresh Bitmap on each call without caching it, unlike the crop path.
                return BitmapFactory.decodeByteArray(imageJpeg, 0, imageJpeg.length);
            }
            return imageBitmap;
        }
        return null;
    }

    public static Rect getWordRect(String pMailNO, String pWord) {
        if (TextUtils.equals(pMailNO, mailNO) && wordRect.containsKey(pWord)) {
            return wordRect.get(pWord);
        }
        return null;
    }

    /**
     * Keeps the JPEG and the word rectangles of one mail number, in place of what was kept before.
     */
    public static void keep(String pMailNO, byte[] pImageJpeg, Map<String, Rect> pWordRect) {
        // Resetting first means words from the previous mail number don't survive the putAll, and
        // the old cached Bitmap is dropped.
        reset();
        mailNO = pMailNO;
        imageJpeg = pImageJpeg;
        wordRect.putAll(pWordRect);
    }

    private static void reset() {
        mailNO = null;
        imageJpeg = null;
        imageBitmap = null;
        wordRect.clear();
    }

    private static List<String> retrieveWordFromReceiver(List<OCRReceiver> pReceiverOCR) {
        if (pReceiverOCR != null && !pReceiverOCR.isEmpty()) {
            List<String> aWord = new ArrayList<>();
            for (OCRReceiver ocrReceiver : pReceiverOCR) {
                // Null or empty source words are left out; if all are, the empty list makes the
                // crop return null.
                String sourceWord = ocrReceiver.getSourceWord();
                if (!TextUtils.isEmpty(sourceWord)) {
                    aWord.add(sourceWord);
                }
            }
            return aWord;
        }
        return null;
    }

    private static Rect unionWordRect(List<String> pWords) {
        if (pWords != null && !pWords.isEmpty()) {
            // Starting from an empty Rect, the first union takes that word's rectangle as it is,
            // and each later one grows it to cover the next.
            Rect aRect = new Rect();
            for (String aWord : pWords) {
                if (wordRect.containsKey(aWord)) {
                    aRect.union(wordRect.get(aWord));
                }
            }
            return aRect;
        }
        return null;
    }
}
