package com.vellara.scan.ocr.params;

/**
 * A camera or image frame: its pixel data, size and format.
 */
public abstract class AFrame<T> {
    public T data;
    public int width;
    public int height;
    public int format;

    protected AFrame(T data, int width, int height, int format) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
    }
}
