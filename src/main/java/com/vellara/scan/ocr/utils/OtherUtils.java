/*
 * Loads each native library named in libraryNames with System.loadLibrary.
 */
package com.vellara.scan.ocr.utils;

public class OtherUtils {

    private static String[] libraryNames = new String[] {
            "mmocr"
    };

    private static boolean isLoaded = false;

    /**
     * Returns true even when a load throws; caught exceptions are only printed.
     */
    public static boolean loadNativeLibrary() {
        try {
            for (String name : libraryNames) {
                System.loadLibrary(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
