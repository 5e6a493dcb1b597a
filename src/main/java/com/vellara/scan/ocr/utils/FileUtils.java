/*
 * Resolves resource files to paths in a folder on external storage, copying them out of the app's
 * assets on first use. getFilePath returns the cached copy of one file if it exists; otherwise it
 * reads the asset whole and writes it there. getFilePaths lists the cached folder, or copies every
 * asset in the asset folder of the same name when that listing is empty. mkDir builds any missing
 * parent directories.
 */
package com.vellara.scan.ocr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileUtils
 * 文件工具类
 */
public class FileUtils {

    private static String getCacheDir(String dirname){
        // The path is the external storage root, then "zmcore", then dirname; it is returned
        // whether or not creating the folder worked.
        File dir= new File(Environment.getExternalStorageDirectory() +File.separator+"zmcore"+ File.separator + dirname);
        if(dir.exists() && dir.isDirectory()){
            return dir.getAbsolutePath();
        }else{
            mkDir(dir);
        }
        return dir.getAbsolutePath();
    }

    public static  String getFilePath(Context context,String dirname,String filename){
        File file= new File(getCacheDir(dirname) + File.separator + filename);
        if(file.exists()){
            return  file.getAbsolutePath();
        }else{
            try{
                InputStream is = context.getAssets().open(dirname+File.separator+filename);
                // The buffer is sized by available() and filled with one read, then written out
                // whole.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(buffer);
                fos.close();
                return  file.getAbsolutePath();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Any failure to open, read or write gives an empty string in place of a path.
            return  "";
        }
    }

    public static String[] getFilePaths(Context context,String dirname){
        // use cached files if present, otherwise copy them from assets
        File cacheDir = new File(getCacheDir(dirname));
        File[] files = cacheDir.listFiles();
        // A null listing or an empty folder triggers the copy; otherwise whatever files are there
        // are returned without checking them against the assets.
        if(files == null || files.length == 0) {
            String[] values = new String[0];

            try {
                // If listing the assets throws, the empty array is returned; an entry whose copy
                // fails is an empty string.
                String[] names = context.getAssets().list(dirname);
                if(names != null ) {
                    values = new String[names.length];
                    for (int i = 0; i < names.length; i++) {
                        values[i] = getFilePath(context, dirname, names[i]);
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return values;
        }

        String[] values = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            values[i] = files[i].getAbsolutePath();
        }
        return values;
    }


    // creates missing parent directories recursively; always returns false
    public static boolean mkDir(File dir){
        // Each call makes its parent first, so directories are created from the outermost missing
        // one inward.
        if(!dir.getParentFile().exists()){
            mkDir(dir.getParentFile());
        }
        dir.mkdir();
        return  false;
    }
}
