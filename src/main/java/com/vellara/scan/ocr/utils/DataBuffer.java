/*
 * Holds one direct ByteBuffer that is reused across puts and reallocated only when the cached
 * width, height and format no longer match. NV21 frames are copied as bytes and ARGB frames as
 * native-order ints. Plain arrays are copied as bytes or native-order floats, with mWidth then
 * holding the element count. get hands out the live buffer, so the next put overwrites what a
 * caller holds, and clear drops the buffer so the next put allocates afresh.
 */
package com.vellara.scan.ocr.utils;

import com.vellara.scan.ocr.params.AFrame;
import com.vellara.scan.ocr.params.ARGBFrame;
import com.vellara.scan.ocr.params.NV21Frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * DataBuffer
 * 基于ByteBuffer实现的缓冲封装
 */
public class DataBuffer {

    //内部缓冲
    private ByteBuffer mBuffer;

    /**
     * For frames these record the shape the buffer was sized for; after an array put, mWidth is
     * the element count and the other two are zero.
     */
    private int mWidth;
    private int mHeight;
    private int mFormat;

    private boolean putAFrame(ARGBFrame data) {
        if (mWidth != data.width || mHeight != data.height || mFormat != data.format) {
            mBuffer = null;
            // Four bytes a pixel, so 640x480 needs 1,228,800 bytes; native order makes the ints
            // match the platform's byte order.
            mBuffer = ByteBuffer.allocateDirect(data.width * data.height * 4)
                    .order(ByteOrder.nativeOrder());
            mWidth = data.width;
            mHeight = data.height;
            mFormat = data.format;
        }

        ((Buffer) mBuffer).clear();
        // Writing through the int view leaves the ByteBuffer's own position at zero, so readers
        // see the pixels from the start.
        mBuffer.asIntBuffer().put(data.data);
        return true;
    }

    private boolean putAFrame(NV21Frame data) {
        if (mWidth != data.width || mHeight != data.height || mFormat != data.format) {
            mBuffer = null;
            // NV21 is a full-size luma plane plus interleaved chroma at half the size, so 640x480
            // needs 460,800 bytes; single bytes need no byte order.
            mBuffer = ByteBuffer.allocateDirect(data.width * data.height * 3 / 2);

            mWidth = data.width;
            mHeight = data.height;
            mFormat = data.format;
        }

        ((Buffer) mBuffer).clear();
        // Unlike the ARGB path, this leaves the buffer's position at the end of the copied bytes.
        mBuffer.put(data.data);

        return true;
    }

    /**
     * Zeroing the cached shape makes the next put of any kind allocate a new buffer.
     */
    public void clear() {
        mWidth = 0;
        mHeight = 0;
        mFormat = 0;
        mBuffer = null;
    }

    public ByteBuffer get() {
        return mBuffer;
    }

    /**
     * Any other frame type returns false and leaves the buffer untouched.
     */
    public boolean put(AFrame data) {
        if(data instanceof NV21Frame) {
            return putAFrame((NV21Frame)data);
        }
        else if(data instanceof ARGBFrame) {
            return putAFrame((ARGBFrame)data);
        }

        return false;
    }

    /**
     * The buffer is reused only when the length matches; for example, two 1024-byte arrays in a
     * row share one buffer.
     */
    public boolean put(byte[] data) {
        if (mWidth != data.length) {
            mBuffer = null;
            mBuffer = ByteBuffer.allocateDirect(data.length);
            mWidth = data.length;
            // The buffer is no frame's now, so the next frame put allocates its own.
            mHeight = 0;
            mFormat = 0;
        }

        ((Buffer) mBuffer).clear();
        mBuffer.put(data);

        return true;
    }

    public boolean put(float[] data) {
        // A buffer left by put(byte[]) with the same count holds a quarter of the floats.
        if (mWidth != data.length || mBuffer.capacity() != data.length * 4) {
            mBuffer = null;
            mBuffer = ByteBuffer.allocateDirect(data.length * 4)
                    .order(ByteOrder.nativeOrder());
            mWidth = data.length;
            mHeight = 0;
            mFormat = 0;
        }

        ((Buffer) mBuffer).clear();
        // Written through a float view, so the ByteBuffer's position stays at zero.
        mBuffer.asFloatBuffer().put(data);
        return true;
    }
}
