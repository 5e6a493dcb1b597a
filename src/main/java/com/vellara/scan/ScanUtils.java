package com.vellara.scan;

import java.util.regex.Pattern;

/**
 * Rules for tracking numbers.
 */
public class ScanUtils {

    /**
     * True when the whole input matches the regex.
     */
    public static boolean test(String regex, String input) {
        return Pattern.matches(regex, input);
    }

    /**
     * Names the courier of a tracking number by local rules, tried in order; "" when none fits.
     */
    public static String getCompany(String no) {
        // UPU S10: two letters, nine digits, two letters, as EA123456789CN.
        if (test("^[A-Z]{2}\\d{9}[A-Z]{2}$", no)) return "邮政EMS";
        if (test("^SF\\d+$", no)) return "顺丰速运";
        if (test("^YT\\d+$", no)) return "圆通速递";
        if (test("^JT\\d+$", no)) return "极兔速递";
        if (test("^JD[A-Z0-9]+$", no)) return "京东快递";
        return "";
    }
}
