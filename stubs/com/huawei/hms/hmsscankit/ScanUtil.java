package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import standin.Decoding;

/**
 * Stand-in (stubs/) for HMS scan kit's ScanUtil: decodeWithBitmap decodes the bitmap with ZXing
 * for the options' scan types and gives an empty array when it finds nothing.
 */
public class ScanUtil {
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        // Only Code 128 is mapped, so any other scan type in the options is ignored, unlike HMS,
        // which also decodes QR and other formats.
        if ((options.scanTypes & HmsScan.CODE128_SCAN_TYPE) != 0) formats.add(BarcodeFormat.CODE_128);
        List<Result> results = Decoding.decode(bitmap, formats);
        HmsScan[] scans = new HmsScan[results.size()];
        for (int i = 0; i < scans.length; i++) {
            Rect border = null;
            for (ResultPoint point : results.get(i).getResultPoints()) {
                int x = (int) point.getX();
                int y = (int) point.getY();
                if (border == null) border = new Rect(x, y, x, y);
                else border.union(x, y);
            }
            scans[i] = new HmsScan(results.get(i).getText(), border);
        }
        return scans;
    }
}
