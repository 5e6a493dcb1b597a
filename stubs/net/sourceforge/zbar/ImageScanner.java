package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import standin.Decoding;

/**
 * Stand-in (stubs/) for ZBar's ImageScanner: it decodes a Y800 Image with ZXing for the
 * symbologies that setConfig left enabled. All are enabled at first; Symbol.NONE means all of
 * them. The density settings only trade speed on a phone and are not needed here.
 */
public class ImageScanner {
    private final Set<BarcodeFormat> enabled = EnumSet.allOf(BarcodeFormat.class);
    private final List<Symbol> results = new ArrayList<>();

    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) return;
        Set<BarcodeFormat> formats = symbology == Symbol.NONE ? EnumSet.allOf(BarcodeFormat.class)
                : symbology == Symbol.CODE128 ? EnumSet.of(BarcodeFormat.CODE_128)
                : EnumSet.noneOf(BarcodeFormat.class);
        if (value == 0) {
            enabled.removeAll(formats);
        } else {
            enabled.addAll(formats);
        }
    }

    /** Returns how many symbols were found; getResults() then yields them. */
    public int scanImage(Image image) {
        if (!"Y800".equals(image.format) && !"GREY".equals(image.format)) {
            throw new UnsupportedOperationException("format " + image.format);
        }
        results.clear();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                image.height, 0, 0, image.width, image.height, false);
        for (Result result : Decoding.decode(source, enabled)) {
            results.add(new Symbol(result.getText()));
        }
        return results.size();
    }

    public Iterable<Symbol> getResults() {
        return results;
    }
}
