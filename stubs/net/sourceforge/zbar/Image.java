package net.sourceforge.zbar;

/** Stand-in (stubs/) for ZBar's Image: a frame in the Y800 format, one luminance byte a pixel. */
public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /** Only the first width x height bytes are read: the Y plane, when the data is NV21. */
    public void setData(byte[] data) {
        this.data = data;
    }
}
