package com.baidu.ai.edge.core.ocr;

import android.graphics.Bitmap;

import java.util.List;

/** Stand-in (stubs/) for Baidu EasyEdge's OcrInterface: text lines found in a bitmap. */
public interface OcrInterface {
    /** The lines whose confidence, from 0 to 1, is at least the given one. */
    List<OcrResultModel> ocr(Bitmap bitmap, float confidence);
}
