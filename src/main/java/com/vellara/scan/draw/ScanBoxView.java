package com.vellara.scan.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay over the camera preview: the scan box, its border, the tip text under it and the
 * graphics of what was recognised.
 */
public class ScanBoxView extends View {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Graphic> mGraphics = new ArrayList<>();
    private int mHorizontalOffset;
    private int mVerticalOffset;
    private boolean mCenterVertical = true;
    private boolean mFull;
    private boolean mDrawBorder = true;
    String mTipText = "";
    // The height of the turned frame that getScanBoxAreaRect last mapped the view to.
    private int mPreviewHeight;

    public ScanBoxView(Context context) {
        super(context);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(4);
        mBorderPaint.setColor(Color.GREEN);
        mTipPaint.setColor(Color.WHITE);
        mTipPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    public void setFull(boolean full) {
        mFull = full;
        invalidate();
    }

    public void setTipText(String text) {
        mTipText = text;
        invalidate();
    }

    public void setDrawBorder(boolean drawBorder) {
        mDrawBorder = drawBorder;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setTopOffset(int horizontalOffset, int verticalOffset, boolean isCenterVertical) {
        mHorizontalOffset = horizontalOffset;
        mVerticalOffset = verticalOffset;
        mCenterVertical = isCenterVertical;
        invalidate();
    }

    public void add(Graphic graphic) {
        mGraphics.add(graphic);
    }

    public void clear() {
        mGraphics.removeIf(graphic -> graphic instanceof OcrScanGraphic);
    }

    public void clearHmsScan() {
        mGraphics.removeIf(graphic -> graphic instanceof HmsScanGraphic);
    }

    /**
     * The box in view pixels: the whole view when full, else inset by the horizontal offset, half
     * as tall as wide, centred or at the vertical offset from the top.
     */
    Rect getScanBox() {
        if (mFull) return new Rect(0, 0, getWidth(), getHeight());
        int width = getWidth() - 2 * mHorizontalOffset;
        int top = mCenterVertical ? (getHeight() - width / 2) / 2 : mVerticalOffset;
        return new Rect(mHorizontalOffset, top, mHorizontalOffset + width, Math.min(top + width / 2, getHeight()));
    }

    /**
     * The box in the pixels of the turned frame, the view scaled to a frame previewHeight tall,
     * kept inside that frame; null while the view has no size.
     */
    public Rect getScanBoxAreaRect(int previewHeight) {
        if (getHeight() == 0) return null;
        mPreviewHeight = previewHeight;
        float scale = (float) previewHeight / getHeight();
        Rect box = getScanBox();
        Rect rect = new Rect(Math.round(box.left * scale), Math.round(box.top * scale),
                Math.round(box.right * scale), Math.round(box.bottom * scale));
        rect.intersect(0, 0, Math.round(getWidth() * scale), previewHeight);
        return rect;
    }

    // From frame pixels back to the view.
    private float toView(int framePixels) {
        return mPreviewHeight == 0 ? framePixels : (float) framePixels * getHeight() / mPreviewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect box = getScanBox();
        if (mDrawBorder) canvas.drawRect(box, mBorderPaint);
        if (!TextUtils.isEmpty(mTipText)) {
            canvas.drawText(mTipText, box.centerX(), Math.min(box.bottom - mTipPaint.ascent() + 8, getHeight()), mTipPaint);
        }
        for (Graphic graphic : mGraphics) {
            graphic.draw(canvas);
        }
    }

    public abstract static class Graphic {
        protected final ScanBoxView mView;
        protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Graphic(ScanBoxView view, int color) {
            mView = view;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setColor(color);
        }

        abstract void draw(Canvas canvas);
    }

    /**
     * The polygon through an OCR line's points.
     */
    public static class OcrScanGraphic extends Graphic {
        private final OcrResultModel mModel;

        public OcrScanGraphic(ScanBoxView view, OcrResultModel model, int color) {
            super(view, color);
            mModel = model;
        }

        @Override
        void draw(Canvas canvas) {
            List<Point> points = mModel.getPoints();
            if (points.isEmpty()) return;
            Path path = new Path();
            path.moveTo(mView.toView(points.get(0).x), mView.toView(points.get(0).y));
            for (Point point : points) {
                path.lineTo(mView.toView(point.x), mView.toView(point.y));
            }
            path.close();
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * The border rect of a code that HMS found.
     */
    public static class HmsScanGraphic extends Graphic {
        private final HmsScan mScan;

        public HmsScanGraphic(ScanBoxView view, HmsScan scan, int color) {
            super(view, color);
            mScan = scan;
        }

        @Override
        void draw(Canvas canvas) {
            Rect rect = mScan.getBorderRect();
            if (rect == null) return;
            canvas.drawRect(mView.toView(rect.left), mView.toView(rect.top), mView.toView(rect.right),
                    mView.toView(rect.bottom), mPaint);
        }
    }
}
