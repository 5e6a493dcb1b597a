/*
 * Recognizes text in bitmaps to find an 11-digit mobile number, and on one path a person's name,
 * then crops the image area around the number, saves it through FileUtils and returns everything
 * in an OcrModel. getOcrByCn uses AntImageOCREngine, whose box points are fractions of the bitmap
 * size. getOcrPhone uses the OcrManager held by the singleton, whose points are already pixel
 * coordinates. Both walk results in order, keep the first label that yields a number, and crop the
 * bounding box of that label's points. Static helpers cut a region of interest, scale a bitmap,
 * and pull a name or number out with regular expressions.
 */
package com.vellara.scan.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.baidu.ai.edge.core.ocr.OcrInterface;
import com.baidu.ai.edge.core.ocr.OcrManager;
import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.zhunpeida.AppApplication;
import com.vellara.scan.ocr.engine.AntImageOCREngine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrUtils {

    /**
     * Built once in the private constructor and used only by getOcrPhone.
     */
    private OcrInterface mOcrManager;

    private static OcrUtils ocrUtils;

    private OcrUtils() {
        mOcrManager = new OcrManager();
    }



    public static OcrUtils getInstance() {
        // The lock is taken only while the instance may be missing, and the inner test keeps two
        // racing threads from each building one.
        if (ocrUtils == null || ocrUtils.mOcrManager == null) {
            synchronized (OcrUtils.class) {
                if (ocrUtils == null) {
                    ocrUtils = new OcrUtils();
                }
            }
        }
        return ocrUtils;
    }




    /**
     * Instance wrapper around localRectBitmap with the same meaning for model.
     */
    public Bitmap getObjectBitmap(Bitmap sourceBitmap, boolean model) {
        return localRectBitmap(sourceBitmap, model);
    }




    // Crops the region of interest: a central box when model is true, otherwise the lower middle part.
    public static Bitmap localRectBitmap(Bitmap sourceBitmap, boolean model) {
        Rect r;
        int sw = sourceBitmap.getWidth();
        int sh = sourceBitmap.getHeight();
        // For a 1000x800 bitmap, true gives left 200, top 160, right 700, bottom 560, a 500x400
        // crop; false gives 250,200 to 750,800, a 500x600 crop reaching the bottom edge.
        if (model) {
            r = new Rect(sw / 5, sh / 5, sw * 7 / 10, sh * 7 / 10);
        } else {
            r = new Rect(sw / 4, sh / 4, sw * 3 / 4, sh);
        }
        return Bitmap.createBitmap(sourceBitmap, r.left, r.top, r.width(), r.height());
    }




    /**
     * The txt argument only goes to AntImageOCREngine.getInstance. A null bitmap or any thrown
     * exception returns a model of empty strings.
     */
    public OcrModel getOcrByCn(final Bitmap bitmap, String txt) {
        String phone = "";
        String ocrImg = "";
        OcrModel ocrModel = new OcrModel("", "", "");
        if (bitmap != null) {
            try {

                AntImageOCREngine engine = AntImageOCREngine.getInstance(AppApplication.getContext(), txt);
                AntImageOCREngine.Result result = engine.ocr(bitmap);
                if (result.words != null && !result.words.isEmpty()) {

                    for (int i = 0; i < result.words.size(); i++) {

                        // Once a number is found, later words are skipped, so the first word
                        // holding a number wins. words and result are read with the same index i.
                        if (phone.isEmpty()) {

                            phone = result.words.get(i);
                            Log.e("OCR3识别的文字:", phone);
                            phone = getPhoneNum(phone);
                            Log.e("OCR3识别的手机号:", phone);

                            if (!phone.isEmpty()) {


                                PointF[] points = result.result.get(i).points;

                                OcrResultModel res = new OcrResultModel();
                                int maxX = Integer.MIN_VALUE;
                                int maxY = Integer.MIN_VALUE;
                                int minX = Integer.MAX_VALUE;
                                int minY = Integer.MAX_VALUE;

                                for (int q = 0; q < points.length; q++) {


                                    PointF item = points[q];
                                    // Points are fractions of the image, so they are scaled by its
                                    // real size: (0.25, 0.5) on an 800x600 bitmap becomes (200,
                                    // 300).
                                    int x = (int) (item.x * bitmap.getWidth());
                                    int y = (int) (item.y * bitmap.getHeight());  // 关键：用真实宽高乘
                                    minX = Math.min(minX, x);
                                    minY = Math.min(minY, y);
                                    maxX = Math.max(maxX, x);
                                    maxY = Math.max(maxY, y);
                                    res.addPoints(x, y);
                                }

                                // createBitmap throws for a zero-width or zero-height box or one
                                // outside the bitmap; catching it here keeps the phone number
                                // while ocrImg stays empty.
                                try {
                                    Rect boundsRect = new Rect(minX, minY, maxX, maxY);
                                    Bitmap crop = Bitmap.createBitmap(
                                            bitmap,
                                            boundsRect.left,
                                            boundsRect.top,
                                            boundsRect.width(),
                                            boundsRect.height()
                                    );

                                    ocrImg = FileUtils.saveImageToGallery("OCR", crop);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // The list holds only the matched box, in pixel coordinates.
                                List<OcrResultModel> ocrs = new ArrayList<>();
                                ocrs.add(res);
                                ocrModel.setList(ocrs);
                            }
                        }

                    }
                }
                // Reached even when no word matched, so the model then carries empty phone and
                // image path.
                ocrModel.setOcrImg(ocrImg);
                ocrModel.setPhone(phone);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ocrModel;
    }




    /**
     * Unlike getOcrByCn, the returned list holds every recognition result, not only the matched
     * one, and a name is also searched for. The 0.3F argument is passed through to OcrManager.ocr.
     */
    public OcrModel getOcrPhone(final Bitmap bitmap) {
        Log.e("OCR识别", "开始");
        String phone = "";
        String name = "";
        String ocrImg = "";
        OcrModel ocrModel = new OcrModel("", "", "");
        try {

            // When recognition throws, the outer catch returns the empty model.
            List<OcrResultModel> res = mOcrManager.ocr(bitmap, 0.3F);

            for (int i = 0; i < res.size(); i++) {

                OcrResultModel item = res.get(i);

                Log.e("OCR3识别的文字:", item.getLabel());

                // Each '日' and 'B' becomes '8' for the number search only; getName below still
                // gets the unchanged label.
                String label = item.getLabel().replaceAll("[日B]", "8");


                Log.e("OCR1预处理文字:", label);


                // The first label that holds a name gives it; later labels leave it.
                if (name.isEmpty()) name = getName(item.getLabel());


                if (phone.isEmpty()) {

                    phone = getPhoneNum(label);
                    if (!phone.isEmpty()) {

                        try {
                            // These points are already pixel coordinates, so no scaling by the
                            // bitmap size is needed here.
                            List<Point> points = item.getPoints();

                            int maxX = Integer.MIN_VALUE;
                            int maxY = Integer.MIN_VALUE;
                            int minX = Integer.MAX_VALUE;
                            int minY = Integer.MAX_VALUE;

                            for (int q = 0; q < points.size(); q++) {


                                Point point = points.get(q);

                                int x = point.x;
                                int y = point.y;
                                minX = Math.min(minX, x);
                                minY = Math.min(minY, y);
                                maxX = Math.max(maxX, x);
                                maxY = Math.max(maxY, y);
                            }

                            Rect boundsRect = new Rect(minX, minY, maxX, maxY);
                            Bitmap crop = Bitmap.createBitmap(
                                    bitmap,
                                    boundsRect.left,
                                    boundsRect.top,
                                    boundsRect.width(),
                                    boundsRect.height()
                            );

                            ocrImg = FileUtils.saveImageToGallery("OCR", crop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // These setters run only if recognition and the loop finish; an earlier exception
            // leaves the model empty.
            ocrModel.setPhone(phone);
            ocrModel.setName(name);
            ocrModel.setOcrImg(ocrImg);
            ocrModel.setList(res);
            Log.e("手机号:", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ocrModel;
    }


    /**
     * Scales both axes by num with filtering: 0.5 turns a 1000x800 bitmap into 500x400.
     */
    public static Bitmap small(Bitmap map, float num) {
        Matrix matrix = new Matrix();
        matrix.postScale(num, num);
        return Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight
                (), matrix, true);
    }


    // Matches a common surname followed by one or two CJK characters at the end of the text.
    public static String getName(String inputString) {
        inputString = inputString.trim();
        String regex = "([王李张刘陈杨黄赵吴周徐孙马朱胡郭何高林罗郑梁谢宋唐许韩冯邓曹彭曾肖田董袁潘于蒋蔡余杜叶程苏魏吕丁任沈姚卢姜崔钟谭陆汪范金石廖贾夏韦付方白邹孟熊秦邱江尹薛闫段雷侯龙史陶黎贺顾毛郝龚邵万钱严覃武戴莫孔向汤])[\\u4E00-\\u9FA5]{1,2}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(inputString);
        String matcherString = "";
        // Because the pattern is anchored at the end, at most one match exists: "联系人李四" gives
        // "李四", and text with no match gives "".
        while (matcher.find()) {
            matcherString = matcher.group();
        }
        return matcherString;
    }


    // 11-digit mobile number; the middle four digits may be masked with '*'. Returns the last match.
    public static String getPhoneNum(String inputString) {
        inputString = inputString.trim();
        // The lookarounds reject numbers inside longer digit runs: "013812345678" gives no match,
        // while "Tel:138****5678" matches.
        String regex = "(?<!\\d)(1[3-9]\\d[0-9*]{4}\\d{4})(?!\\d)";
        Pattern pattern = Pattern.compile(regex);
        
        // Removing tabs and line breaks lets a number split across lines join; spaces are kept and
        // still break a number.
        inputString = inputString.replaceAll("[\\t\\n\\r]","");
        Matcher matcher = pattern.matcher(inputString);

        String matcherString = "";
        // Each later match replaces the earlier one, so the last number in the text is returned.
        while (matcher.find()) {
            matcherString = matcher.group();
        }
        
        return matcherString;
    }

}
