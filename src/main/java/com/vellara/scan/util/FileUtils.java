package com.vellara.scan.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves photos of parcel labels.
 */
public class FileUtils {

    public static String saveImageToGallery(String name, Bitmap bitmap) {
        return saveImageToGallery(name, bitmap, "");
    }

    /**
     * Saves the bitmap as a JPEG in the public Pictures folder, in a sub-folder named scanType
     * when that isn't empty. The file name is made of name, the time and a unique suffix, so two
     * saves never meet. Returns the file's absolute path, or "" when saving fails.
     */
    public static String saveImageToGallery(String name, Bitmap bitmap, String scanType) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!TextUtils.isEmpty(scanType)) {
            dir = new File(dir, scanType);
        }
        try {
            dir.mkdirs();
            File file = File.createTempFile(name + "_" + System.currentTimeMillis() + "_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("not saved");
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
