package com.huawei.hms.ml.scan;

import android.graphics.Rect;

/** Stand-in (stubs/) for HMS scan kit's HmsScan: one code that ScanUtil found. */
public class HmsScan {
    public static final int CODE128_SCAN_TYPE = 64;

    private final String showResult;
    private final Rect borderRect;

    public HmsScan(String showResult, Rect borderRect) {
        this.showResult = showResult;
        this.borderRect = borderRect;
    }

    public String getShowResult() {
        return showResult;
    }

    /** The code's bounds in the pixels of the decoded bitmap. */
    public Rect getBorderRect() {
        return borderRect;
    }
}
