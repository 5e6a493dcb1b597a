package com.baidu.ai.edge.core.ocr;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (stubs/) for Baidu EasyEdge's OcrResultModel: one text line and its corners in pixels. */
public class OcrResultModel {
    String label = "";
    private final List<Point> points = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void addPoints(int x, int y) {
        points.add(new Point(x, y));
    }
}
