/*
 * Robolectric tests of OcrUtils: reading an eleven-digit mobile number and a name from OCR text,
 * cropping and scaling bitmaps, and reading a label bitmap into an OcrModel.
 */
package com.vellara.scan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.vellara.scan.TestFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OcrUtilsTest {

    @Test
    public void phoneNumberIsTheLastWholeElevenDigitMobile() {
        assertEquals("13812345678", OcrUtils.getPhoneNum("电话:13812345678"));
        // A number with its middle four digits masked by asterisks still counts.
        assertEquals("138****5678", OcrUtils.getPhoneNum("收件人 138****5678"));
        // With two numbers, the last one wins.
        assertEquals("15900001111", OcrUtils.getPhoneNum("13812345678 15900001111"));
        // A line break inside the digits is removed before matching.
        assertEquals("13812345678", OcrUtils.getPhoneNum("138123\n45678"));
        // Twelve digits in a row do not match, so a match must be exactly eleven digits.
        assertEquals("", OcrUtils.getPhoneNum("138123456789"));
        assertEquals("", OcrUtils.getPhoneNum("12812345678"));
    }

    @Test
    public void nameIsACommonSurnameAndOneOrTwoCharactersAtTheEnd() {
        // The trailing space is ignored.
        assertEquals("张三丰", OcrUtils.getName("收件人：张三丰 "));
        assertEquals("李四", OcrUtils.getName("李四"));
        // A name followed by more text is not at the end, so nothing is found.
        assertEquals("", OcrUtils.getName("张三 收"));
        assertEquals("", OcrUtils.getName("欧阳"));
    }

    @Test
    public void cropsAndScales() {
        Bitmap source = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
        source.setPixel(200, 400, Color.RED);
        source.setPixel(250, 500, Color.BLUE);
        // 1000x2000 is cropped from (200, 400) to 500x1000 for the centre, and from (250, 500)
        // down to the bottom at 500x1500 for the lower part.
        Bitmap centre = OcrUtils.localRectBitmap(source, true);
        assertEquals(Color.RED, centre.getPixel(0, 0));
        assertEquals(500, centre.getWidth());
        assertEquals(1000, centre.getHeight());
        Bitmap lower = OcrUtils.localRectBitmap(source, false);
        assertEquals(Color.BLUE, lower.getPixel(0, 0));
        assertEquals(500, lower.getWidth());
        assertEquals(1500, lower.getHeight());
        Bitmap small = OcrUtils.small(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), 0.5f);
        assertEquals(400, small.getWidth());
        assertEquals(300, small.getHeight());
    }

    @Test
    public void ocrPhoneReadsThePhoneAndTheName() {
        OcrModel model = OcrUtils.getInstance().getOcrPhone(TestFrames.label(null, "电话 13812345678", "张伟"));
        assertEquals("13812345678", model.getPhone());
        assertEquals("张伟", model.getName());
        // The model also keeps the path of an image file that it wrote.
        assertTrue(new File(model.getOcrImg()).isFile());
        // A later line without a name keeps the name found before it.
        assertEquals("张伟", OcrUtils.getInstance().getOcrPhone(TestFrames.label(null, "张伟", "电话 13812345678")).getName());
        // Text with no phone number gives an empty phone.
        assertEquals("", OcrUtils.getInstance().getOcrPhone(TestFrames.label(null, "张伟")).getPhone());
    }
}
