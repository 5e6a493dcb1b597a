/*
 * Decodes shipment-number barcodes from camera preview frames and broadcasts each accepted number
 * to the app's own package. processData turns each NV21 frame by 90 degrees, decodes a bitmap from
 * it, and passes both to decodeBarcode. decodeBarcode runs one of four decoders, chosen by
 * barcodeEngine. A hit goes through onScanResult, whose isHandling flag drops later frames until
 * startSpot or a repeated number clears it, and then through sendScanResult. With OCR enabled, an
 * OcrTask reads a phone and name from the kept bitmap off the calling thread; on a phone match it
 * sends a second broadcast and posts outlines to the handler.
 */
package com.vellara.scan.draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.vellara.scan.ScanUtils;
import com.vellara.scan.util.FileUtils;
import com.vellara.scan.util.OcrModel;
import com.vellara.scan.util.OcrUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * 识别视图
 */
public class HwScanView extends QRCodeView {
    private static final String TAG = "HwScanView";
    /**
     * Action of every result broadcast; setPackage limits delivery to receivers in this app that
     * filter on it.
     */
    private final static String SCAN_ACTION_BARCODE = "com.zlxx356.barcode";
    /**
     * Created and given its hints only by the Activity constructor; decodeBarcode resets it after
     * each decode attempt.
     */
    private MultiFormatReader multiFormatReader;
    /**
     * Limited to CODE128 in photo mode by initHwBarcodeReader; it stays null if building the
     * options threw.
     */
    HmsScanAnalyzerOptions hmsScanAnalyzerOptions;
    ImageScanner mImageScanner;
    BarcodeScanner mScanner;
    HmsScanAnalyzer barcodeDetector;
    Activity activity;
    Context context;
    /**
     * Bound to the looper of the thread that runs the Activity constructor, so outline drawing
     * posted from the OCR worker runs there.
     */
    private Handler handler;
    /**
     * Turned full frame of the latest accepted barcode, used for the gallery copy and for OCR;
     * clearNo drops it.
     */
    Bitmap lastBitmap;
    /**
     * Bitmap handed to the next OcrTask, captured in onScanResult just before that task starts.
     */
    Bitmap lastRectBitMap;
    static {
        try {
            // A load failure is printed and swallowed, so loading this class never fails because
            // of it.
            System.loadLibrary("iconv");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否正在处理
     */
    boolean isHandling = false;
    /**
     * 是否检查手机号码
     */
    boolean isCheckPhone = false;
    /**
     * 是否保存快递单照片
     */
    boolean isSavePhoto = false;
    /**
     * When true, a number equal to lastNo is still broadcast, and each accepted scan also starts
     * an OcrTask.
     */
    boolean isEnableOcr = false;
    private int ocrEngine = 2;
    /**
     * Picks the decoder in decodeBarcode: 4 is zbar, 2 is ML Kit, 3 is ZXing, and any other value
     * is HMS.
     */
    private int barcodeEngine = 3;
    private String  scanType = "";
    /**
     * When true, the ML Kit and HMS paths get the whole frame instead of the scan-box crop.
     */
    boolean isFullScan = false;
    /**
     * Last broadcast number, compared in sendScanResult to suppress repeats.
     */
    String lastNo = "";
    String lastCompany = "";
    String lastEngine = "";

    /**
     * Only the Activity constructor below sets the context, handler and readers; this one just
     * builds the base view.
     */
    public HwScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFullScan(boolean isFull) {
        isFullScan = isFull;
        this.mScanBoxView.setFull(isFull);
    }

    public void setScanText(String text) {
        this.mScanBoxView.setTipText(text);
    }

    public void setDrawBorder(boolean b){
        this.mScanBoxView.setDrawBorder(b);
    }

    public void setBorderColor(int color){
        this.mScanBoxView.setBorderColor(color);
    }

    public void changeBarcodeEngine(int value) {
        barcodeEngine = value;
    }

    public void changeScanType(String value){
        scanType = value;
    }

    /**
     * Converts dp to pixels through the stored context, which only the Activity constructor
     * assigns.
     */
    public void setScanTopOffset(int horizontalOffset, int verticalOffset, boolean isCenterVertical) {
        this.mScanBoxView.setTopOffset(dip2px(context, horizontalOffset), dip2px(context, verticalOffset), isCenterVertical);
    }

    /**
     * Rounds half up for positive input, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28
     * px.
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public HwScanView(Activity activity, Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.activity = activity;
        this.context = context;
        this.multiFormatReader = new MultiFormatReader();
        try {
            // ZXing gets UTF-8 text, the slower TRY_HARDER search, and only CODE_128 and CODE_39
            // as candidate formats.
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Collection<BarcodeFormat> decodeFormats = new ArrayList<>();
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.CODE_39);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            this.multiFormatReader.setHints(hints);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("zww", e.getMessage());
        }
        // Every message first drops any pending what=1 and clears the box view. What=0 draws OCR
        // outlines and clears them after 200 ms through what=1. What=2 draws an HMS outline, and
        // what=3, sent 500 ms later, removes HMS graphics.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                removeMessages(1);
                mScanBoxView.clear();
                if (msg.what == 3) {
                    removeMessages(3);
                    mScanBoxView.clearHmsScan();
                }

                if (msg.what == 0) {
                    List<OcrResultModel> list = (List<OcrResultModel>) msg.obj;
                    // Only the first three OCR entries are drawn, in blue, red and green; any
                    // further entries are ignored.
                    for (int  i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.BLUE));
                        } else if (i == 1) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.RED));
                        } else if (i == 2) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.GREEN));
                        }
                    }
                    mScanBoxView.invalidate();
                    sendEmptyMessageDelayed(1, 200);
                }

                if (msg.what == 2) {
                    HmsScan[] hmsScans = (HmsScan[]) msg.obj;
                    // Only the first HMS result gets an outline.
                    for (int i = 0; i < hmsScans.length; i++) {
                        if (i == 0) {
                            mScanBoxView.add(new ScanBoxView.HmsScanGraphic(mScanBoxView, hmsScans[i], Color.BLUE));
                        }
                    }
                    mScanBoxView.invalidate();
                    sendEmptyMessageDelayed(3, 500);
                }
            }
        };
        initHwBarcodeReader();
        initGoogleReader();

        mImageScanner = new ImageScanner();
        try {
            // zbar scans every third pixel row and column, trading accuracy for speed.
            mImageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
            mImageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);
            // All symbologies are disabled first, then CODE128 alone is re-enabled; the reverse
            // order would leave everything off.
            mImageScanner.setConfig(Symbol.NONE, Config.ENABLE,0);
            mImageScanner.setConfig(Symbol.CODE128,Config.ENABLE,1);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public HwScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ML Kit client limited to CODE_128; onDestroy closes it.
     */
    public void initGoogleReader() {
        try {
            BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(Barcode.FORMAT_CODE_128)
                            .build();
            mScanner = BarcodeScanning.getClient(options);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initHwBarcodeReader() {
        try {
            hmsScanAnalyzerOptions = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.CODE128_SCAN_TYPE).setPhotoMode(true).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupReader() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover readers that were never created or whose setup threw.
        try {
            if(barcodeDetector != null) barcodeDetector.destory();
            if(mScanner != null) mScanner.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送扫描数据
     */
    private void sendScanResult(String no, String engine, OcrModel model) {
        // With OCR off, a repeat of lastNo only releases isHandling so later frames are decoded
        // again; nothing is broadcast.
        if (no.equals(this.lastNo) && !isEnableOcr) {
            isHandling = false;
            return ;
        }
        // Stops spotting before the broadcast; startSpot re-arms scanning and clears lastNo.
        stopSpot();
        lastCompany = ScanUtils.getCompany(no);

        lastEngine = "APP_LOCAL";
        Log.e("本地规则识别快递公司", lastCompany);
        this.lastNo = no;
        String img = "";
        // The gallery path is sent only when showPhoto was called and a bitmap is kept; otherwise
        // img stays empty.
        if (this.isSavePhoto && lastBitmap != null) {
            img = FileUtils.saveImageToGallery(no, lastBitmap, scanType);
        }
        Intent intent = new Intent();
        // Removes every character except letters, digits, brackets, parentheses and hyphens, e.g.
        // "AB-12 34/" becomes "AB-1234".
        intent.putExtra("value", no.replaceAll("[^(\\[\\]\\-a-zA-Z0-9)]", ""));
        intent.putExtra("img", img);
        intent.putExtra("ocrImg", model.getOcrImg());
        intent.putExtra("company", lastCompany);
        intent.putExtra("phone", model.getPhone());
        intent.putExtra("name", model.getName());
        intent.putExtra("engine", engine);
        intent.setAction(SCAN_ACTION_BARCODE);
        intent.setPackage(this.getContext().getPackageName());
        this.getContext().sendBroadcast(intent);
        Log.e(TAG, "发送事件");
    }

    /**
     * Unlike the startSpot override, this leaves lastNo, the kept bitmaps and isHandling as they
     * are.
     */
    public void startOcr() {
        Log.e(TAG, "开启OCR");
        isCheckPhone = true;
        super.startSpot();
    }

    public void stopOcr() {
        Log.e(TAG, "关闭OCR");
        isCheckPhone = false;
        super.stopSpot();
    }

    public void changeOcrEngine(int i) {
        ocrEngine = i;
    }

    public void setEnableOcr(boolean value) {
        isEnableOcr = value;
    }

    public void showPhoto() {
        this.isSavePhoto = true;
    }

    public void hidePhoto() {
        this.isSavePhoto = false;
    }

    /**
     * Clears the cached number and bitmaps, then resets isHandling after super.startSpot so frames
     * decode again.
     */
    @Override
    public void startSpot() {
        isCheckPhone = false;
        clearNo();
        super.startSpot();
        isHandling = false;
    }

    public void clearNo() {
        this.lastNo = "";
        this.lastCompany = "";
        this.lastEngine = "";
        lastBitmap = null;
        lastRectBitMap = null;

    }

    /**
     * Runs on the OcrTask worker thread. The empty OcrModel keeps the phone and name non-null if
     * no OCR branch assigns a model.
     */
    public void getOcrPhone(String no, Bitmap bitmap) {
        Log.e("OCR", "开始");
        OcrModel model = new OcrModel("","","");
        if (ocrEngine == 2) {
            ocrEngine = 3;
        }
        if (ocrEngine == 2) {
            model = OcrUtils.getInstance().getOcrPhone(bitmap);
        } else if (ocrEngine == 3) {
            model = OcrUtils.getInstance().getOcrByCn(bitmap, "fast");
        }
        Log.e("手机号:", model.getPhone());
        Log.e("姓名:", model.getName());
        // A second broadcast is sent only for a found phone while lastBitmap is still set; a
        // clearNo in between drops the result.
        if (!model.getPhone().isEmpty() && lastBitmap != null) {
            sendScanResult(no, lastEngine, model);
            if (model.getList() != null) {
                // Drawing is handed to the handler as what=0 rather than touching the view from
                // this worker thread.
                Message message = new Message();
                message.what = 0;
                message.obj = model.getList();
                handler.sendMessage(message);
            }
        }
    }

    private void onScanResult(String result) {
        // Keeps a second hit from being broadcast while one is being handled, including late ML
        // Kit callbacks.
        if (this.isHandling) return;
        // Results shorter than 10 or longer than 25 characters are dropped unless they start with
        // "[" and end with "]". A dropped result leaves the flag clear, so later frames are
        // decoded.
        if (result.length() < 10 || result.length() > 25) {
            if (!result.startsWith("[") || !result.endsWith("]")) return;
        }
        // Set before sendScanResult, which clears it again only for a suppressed repeat.
        this.isHandling = true;
        sendScanResult(result, lastEngine, new OcrModel("","",""));
        // The OCR task reads whatever bitmap the accepting decoder path kept.
        if (isEnableOcr) {
            lastRectBitMap = lastBitmap;
            new OcrTask(result).execute();
        }
    }

    /**
     * data is the original frame of width x height, rotated is its 90-degree NV21 turn, bitmap is
     * decoded from rotated, and rect is the scan-box area used for cropping.
     */
    private void decodeBarcode(byte[] data, byte[] rotated, Rect rect, Bitmap bitmap, int width, int height) {
        if (isHandling) return;
        if (bitmap != null) {
            if (this.barcodeEngine == 4) {
                Log.e("HwScanView****条码识别——zbar:", "开始");
                // The turned frame is height pixels wide and width pixels tall.
                Image barcode = new Image(height, width, "Y800");
                barcode.setData(rotated);
                // scanImage returns the count of symbols found; the loop keeps the data of the
                // last one.
                int result = mImageScanner.scanImage(barcode);
                String resultStr = "";
                if (result != 0) {
                    for (Symbol sym : mImageScanner.getResults()) {
                        resultStr = sym.getData();
                        Log.e("HwScanView****条码识别——zbar-识别内容:", resultStr + "");
                    }
                }
                // Results starting with PJ or ZDYZ skip the pattern check below but still face the
                // length rule in onScanResult.
                if (resultStr.length() >=3 && resultStr.startsWith("PJ")) {
                    this.onScanResult(resultStr);
                    return;
                }
                if (resultStr.length() >=6 && resultStr.startsWith("ZDYZ")) {
                    this.onScanResult(resultStr);
                    return;
                }
                //匹配不规则的单号
                if (ScanUtils.test("^[A-Z0-9\\-]{10,24}$", resultStr)) {
                    lastBitmap = bitmap;
                    this.onScanResult(resultStr);
                }
            } else if (this.barcodeEngine == 2) {
                Log.e("HwScanView****条码识别——mlkit:", "开始");
                InputImage image = null;
                if (!isFullScan) {
                    // createBitmap throws if the scan box reaches past the bitmap's edges.
                    image = InputImage.fromBitmap(Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()), 0);
                } else {
                    image = InputImage.fromBitmap(bitmap, 0);
                }
                // Detection finishes asynchronously, so several frames can be in flight;
                // onScanResult drops any hit after the first accepted one. ML Kit results skip the
                // prefix and pattern checks.
                mScanner.process(image).addOnSuccessListener(barcodes -> {
                    if (barcodes.size() > 0) {
                        String result = barcodes.get(0).getRawValue();
                        Log.e("DSCAN霸王龙谷歌mlkit扫码条码为:", result);
                        lastBitmap = bitmap;
                        this.onScanResult(result);
                    }
                }).addOnFailureListener(e -> {
                    // 识别错误
                    Log.e(TAG, "DSCAN霸王龙谷歌mlkit识别出错:" + e.getMessage());
                });
            } else if (this.barcodeEngine == 3) {
                Log.e("HwScanView****条码识别——zxing:", "开始");
                Result lastResult = null;
                // Turns the luma plane 90 degrees clockwise: pixel (x, y) lands at row x, column
                // height-1-y of a height-wide image, e.g. width 4, height 2, (0, 0) goes to index
                // 1. Only the width*height luma bytes are filled.
                byte[] rotatedData = new byte[data.length];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++)
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
                // The source spans the whole turned frame, not just the scan box.
                PlanarYUVLuminanceSource source = this.buildLuminanceSource(rotatedData, height, width, new Rect(0, 0, height, width));
                if (source != null) {
                    BinaryBitmap bitmapPlanar = new BinaryBitmap(new HybridBinarizer(source));
                    try {

                        // decodeWithState reuses the hints set in the constructor; a
                        // ReaderException just means no code was found in this frame.
                        lastResult = multiFormatReader.decodeWithState(bitmapPlanar);
                    } catch (ReaderException re) {
                        // continue
                    } finally {
                        multiFormatReader.reset();
                    }
                }
                if (lastResult != null) {
                    String result = lastResult.getText();
                    Log.e("HwScanView****条码识别——zxing:识别结果：", result);
                    if(result.length() >=3 && result.startsWith("PJ")) {
                        this.onScanResult(result);
                        return;
                    }
                    if(result.length() >=6 && result.startsWith("ZDYZ")) {
                        this.onScanResult(result);
                        return;
                    }
                    //匹配不规则的单号
                    if (ScanUtils.test("^[A-Z0-9\\-]{10,24}$", result)) {
                        lastBitmap = bitmap;
                        this.onScanResult(result);
                    } else {
                        Log.e("HwScanView**** 识别的单号不符合规则:", result);
                    }
                }
            } else {
                Log.e("HwScanView****条码识别——华为:", "开始");
                Bitmap tmpBitmap;
                if (!isFullScan) {
                    tmpBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                } else {
                    tmpBitmap = bitmap;
                }
                // Result coordinates refer to tmpBitmap, the crop, unless full scan is on. The
                // text is upper-cased and sent without prefix or pattern checks.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this.activity, tmpBitmap, this.hmsScanAnalyzerOptions);
                if (hmsScans != null && hmsScans.length > 0 && !TextUtils.isEmpty(hmsScans[0].getShowResult())) {
                    String result = hmsScans[0].getShowResult().toUpperCase();
                    Log.e("DSCAN华为扫码条码为:", result);
                    lastBitmap = bitmap;
                    this.onScanResult(result);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = hmsScans;
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void stopSpot() {
        super.stopSpot();
        Log.e("识别", "停止");
    }

    @Override
    protected void processData(byte[] data, int width, int height, boolean isRetry) {
        // mSpotAble comes from the base view; frames are dropped while spotting is off or a result
        // is being handled.
        if (mSpotAble && !isHandling) {
            Log.e("HwScanView****条码识别:", "数据获取");
            Rect rect = mScanBoxView.getScanBoxAreaRect(width);
            if (isHandling) return;
            // The turned frame is height wide and width tall, so YuvImage and the JPEG crop below
            // use swapped sizes.
            byte[] rotatedData = YUV420spRotateUtils.rotateYUVDegree90(data, width, height);
            // 创建新的YUV图像
            YuvImage yuvImage = new YuvImage(rotatedData, ImageFormat.NV21, height, width, null);
            // 将旋转后的YUV数据转换为字节数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The JPEG round trip at quality 100 turns the NV21 bytes into a Bitmap that the ML
            // Kit and HMS paths can crop.
            yuvImage.compressToJpeg(new Rect(0, 0, height, width), 100, baos);
            byte[] finalData = baos.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(finalData, 0, finalData.length);
            // The unturned data is passed too, because the ZXing path turns the luma itself.
            decodeBarcode(data, rotatedData, rect, bitmap, width, height);

        }
    }

    /**
     * 获取裁剪矩形
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        // A null rect yields null, and decodeBarcode then skips ZXing for that frame.
        if (rect == null) return null;
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    /**
     * AsyncTask runs doInBackground off the calling thread; the returned Boolean is not used.
     */
    class OcrTask extends AsyncTask<Void, Integer, Boolean> {
        private final String no;

        public OcrTask(String no) {
            this.no = no;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Reads the field when the task runs, so a later onScanResult can replace the bitmap
            // before OCR starts.
            getOcrPhone(no, lastRectBitMap);
            return true;
        }
    }
}
