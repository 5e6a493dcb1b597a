/*
 * Turns camera frames into cropped, rotated Bitmaps, and encodes Bitmaps as Base64 text. The
 * AFrame entry point picks an overload by the frame's runtime type. NV21 byte data goes through a
 * full-quality JPEG round trip before decoding, while ARGB int data is wrapped directly. Both
 * paths then cut out the roi rectangle, given as fractions of the image, and rotate it by
 * orientation degrees in one createBitmap call.
 */
package com.vellara.scan.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import com.vellara.scan.ocr.params.AFrame;
import com.vellara.scan.ocr.params.ARGBFrame;
import com.vellara.scan.ocr.params.NV21Frame;

import java.io.ByteArrayOutputStream;

/**
 * BitmapUtils
 * 常用图像工具类
 */
public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Returns null for a frame that is neither NV21Frame nor ARGBFrame; the casts rely on
     * NV21Frame carrying byte[] data and ARGBFrame carrying int[] data.
     */
    public static Bitmap createBitmap(AFrame aFrame, float[] roi, int orientation) {

        //区分不同类型的帧
        if(aFrame instanceof NV21Frame) {
            return createBitmap(
                    (byte[])aFrame.data,
                    aFrame.width,aFrame.height,
                    roi,
                    orientation
            );
        }
        else if(aFrame instanceof ARGBFrame) {
            return createBitmap(
                    (int[])aFrame.data,
                    aFrame.width,aFrame.height,
                    roi,
                    orientation
            );
        }

        return null;
    }

    public static Bitmap createBitmap(byte[] nv21,int width,int height,float[] roi,int orientation) {

        //转YuvImage
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21,width,height, null);

        //转ByteArrayOutputStream
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Compressing the whole frame to JPEG at quality 100 and decoding it back is how the NV21
        // bytes become an RGB Bitmap here; the full-size rect keeps every pixel.
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, os);

        //转bytes
        byte[] jpegData = os.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, so the roi fractions map onto the frame's
        // own width and height.
        options.inSampleSize = 1;

        //转bitmap
        Bitmap rawBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,options);

        //获取roi
        int[] rect = new int[4];
        // roi holds four fractions of the decoded size (left, top, right, bottom), scaled to pixels
        // and clamped into the bitmap. For example, 0.25 of width 640 gives 160. A null roi or any
        // other length keeps the full frame.
        if(roi!=null && roi.length==4) {
            rect[0] = Math.max((int) (roi[0] * rawBitmap.getWidth()),0);
            rect[1] = Math.max((int) (roi[1] * rawBitmap.getHeight()),0);
            rect[2] = Math.min((int) (roi[2] * rawBitmap.getWidth()),rawBitmap.getWidth());
            rect[3] = Math.min((int) (roi[3] * rawBitmap.getHeight()),rawBitmap.getHeight());
        }
        else {
            rect[0] = 0;
            rect[1] = 0;
            rect[2] = rawBitmap.getWidth();
            rect[3] = rawBitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        // The rotation is applied to the cropped region, so a 640x480 crop rotated by 90 comes out
        // 480x640.
        matrix.postRotate(orientation);

        // Width and height are right minus left and bottom minus top of the clamped rectangle;
        // filter true smooths pixels when the matrix rotates.
        return Bitmap.createBitmap(rawBitmap,rect[0],rect[1],rect[2]-rect[0],rect[3]-rect[1],matrix,true);
    }

    /**
     * Same crop and rotate as the NV21 overload, but the ints are read directly as ARGB_8888
     * pixels with a row stride equal to width.
     */
    public static Bitmap createBitmap(int[] argb,int width,int height,float[] roi,int orientation) {

        //转bitmap
        Bitmap rawBitmap = Bitmap.createBitmap(argb, 0, width, width, height, Bitmap.Config.ARGB_8888);

        //获取roi
        int[] rect = new int[4];
        // Same clamping as the NV21 overload; for example, roi 0.1 to 0.9 across width 1000 keeps
        // columns 100 to 900.
        if(roi!=null && roi.length==4) {
            rect[0] = Math.max((int) (roi[0] * rawBitmap.getWidth()),0);
            rect[1] = Math.max((int) (roi[1] * rawBitmap.getHeight()),0);
            rect[2] = Math.min((int) (roi[2] * rawBitmap.getWidth()),rawBitmap.getWidth());
            rect[3] = Math.min((int) (roi[3] * rawBitmap.getHeight()),rawBitmap.getHeight());
        }
        else {
            rect[0] = 0;
            rect[1] = 0;
            rect[2] = rawBitmap.getWidth();
            rect[3] = rawBitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        return Bitmap.createBitmap(rawBitmap,rect[0],rect[1],rect[2]-rect[0],rect[3]-rect[1],matrix,true);
    }

    /**
     * Compresses into memory and returns the bytes as Base64 with DEFAULT flags, which break the
     * text into lines; lossless formats such as PNG ignore quality.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
