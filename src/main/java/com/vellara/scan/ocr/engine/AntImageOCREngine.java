package com.vellara.scan.ocr.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.baidu.ai.edge.core.ocr.OcrInterface;
import com.baidu.ai.edge.core.ocr.OcrManager;
import com.baidu.ai.edge.core.ocr.OcrResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recognises the text lines of a bitmap, with their corners as fractions of the bitmap's size.
 */
public class AntImageOCREngine {

    // The same confidence that OcrUtils.getOcrPhone asks for.
    private static final float MIN_CONFIDENCE = 0.3F;

    private static final Map<String, AntImageOCREngine> ENGINES = new HashMap<>();

    private final OcrInterface mOcrManager = new OcrManager();

    /**
     * One engine per mode, created on first use.
     */
    public static synchronized AntImageOCREngine getInstance(Context context, String mode) {
        return ENGINES.computeIfAbsent(mode, m -> new AntImageOCREngine());
    }

    /**
     * words and result are index-aligned: result.get(i) holds the corners of words.get(i).
     */
    public Result ocr(Bitmap bitmap) {
        Result result = new Result();
        for (OcrResultModel model : mOcrManager.ocr(bitmap, MIN_CONFIDENCE)) {
            List<Point> points = model.getPoints();
            Item item = new Item();
            item.points = new PointF[points.size()];
            for (int i = 0; i < points.size(); i++) {
                item.points[i] = new PointF((float) points.get(i).x / bitmap.getWidth(),
                        (float) points.get(i).y / bitmap.getHeight());
            }
            result.words.add(model.getLabel());
            result.result.add(item);
        }
        return result;
    }

    public static class Result {
        public final List<String> words = new ArrayList<>();
        public final List<Item> result = new ArrayList<>();
    }

    public static class Item {
        public PointF[] points;
    }
}
