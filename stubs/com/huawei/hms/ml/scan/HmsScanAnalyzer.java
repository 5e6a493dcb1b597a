package com.huawei.hms.ml.scan;

/** Stand-in (stubs/) for HMS scan kit's HmsScanAnalyzer, a camera-stream analyser; it holds nothing to free. */
public class HmsScanAnalyzer {
    public void destory() {
    }
}
