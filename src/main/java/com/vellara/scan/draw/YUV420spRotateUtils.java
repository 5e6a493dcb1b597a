package com.vellara.scan.draw;

/**
 * Turns YUV420sp (NV21) frames.
 */
public class YUV420spRotateUtils {

    /**
     * Turns the frame a quarter clockwise: the result is height wide and width tall. Each VU pair
     * of the chroma plane moves with its 2x2 block of luminance.
     */
    public static byte[] rotateYUVDegree90(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int frame = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        for (int y = 0; y < chromaHeight; y++) {
            for (int x = 0; x < chromaWidth; x++) {
                int from = frame + y * width + x * 2;
                int to = frame + x * height + (chromaHeight - y - 1) * 2;
                rotated[to] = data[from];
                rotated[to + 1] = data[from + 1];
            }
        }
        return rotated;
    }
}
