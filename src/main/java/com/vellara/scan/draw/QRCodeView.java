/*
 * Shows the camera preview on a SurfaceView with a ScanBoxView drawn over it, and while spotting
 * passes each preview frame to a subclass through processData. The camera opening and the surface
 * being created can happen in either order, and whichever comes second starts the preview.
 * startSpot registers this view as the preview callback, and stopSpot only unregisters it, so the
 * preview keeps running until stopCamera releases the camera.
 */
package com.vellara.scan.draw;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * The back camera's preview under a ScanBoxView. While spotting, each preview frame goes to
 * processData.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    protected Camera mCamera;
    protected SurfaceView mSurfaceView;
    protected ScanBoxView mScanBoxView;
    protected boolean mSpotAble = false;
    /**
     * Set between surfaceCreated and surfaceDestroyed; startCamera checks it to decide whether it
     * can start the preview itself.
     */
    private boolean mSurfaceCreated = false;

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        mScanBoxView = new ScanBoxView(context);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay is added second, so it is drawn above the preview.
        addView(mScanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setupReader runs inside this constructor, before the subclass's field initializers and
        // constructor body, so it must not rely on them.
        setupReader();
    }

    protected abstract void setupReader();

    protected abstract void processData(byte[] data, int width, int height, boolean isRetry);

    /**
     * Opens the back camera, turned for a portrait screen. The preview starts on the surface once
     * it exists; the camera is open whatever the surface does.
     */
    public void startCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            if (mSurfaceCreated) startPreview(mSurfaceView.getHolder());
        } catch (RuntimeException e) {
            // If Camera.open throws, mCamera stays null and a later call tries again.
            e.printStackTrace();
        }
    }

    public void stopCamera() {
        if (mCamera == null) return;
        // The callback is cleared before the preview stops, so no frame reaches processData during
        // or after release.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startSpot() {
        mSpotAble = true;
        startCamera();
        // When the camera could not be opened, spotting is flagged but no frames arrive.
        if (mCamera != null) mCamera.setPreviewCallback(this);
    }

    public void stopSpot() {
        mSpotAble = false;
        if (mCamera != null) mCamera.setPreviewCallback(null);
    }

    public void onDestroy() {
        stopCamera();
    }

    /**
     * Reads the preview size from the camera on every frame, and always passes isRetry as false.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        processData(data, size.width, size.height, false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (mCamera != null) startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        // The camera stays open, so a later surfaceCreated restarts the preview on the new
        // surface.
        if (mCamera != null) mCamera.stopPreview();
    }
}
