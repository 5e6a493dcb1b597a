package com.vellara.scan.util;

import com.baidu.ai.edge.core.ocr.OcrResultModel;

import java.util.List;

/**
 * What OCR read from a label: the phone, the name, the saved crop of the phone and the lines found.
 */
public class OcrModel {
    private String phone;
    private String name;
    private String ocrImg;
    private List<OcrResultModel> list;

    public OcrModel(String phone, String name, String ocrImg) {
        this.phone = phone;
        this.name = name;
        this.ocrImg = ocrImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOcrImg() {
        return ocrImg;
    }

    public void setOcrImg(String ocrImg) {
        this.ocrImg = ocrImg;
    }

    public List<OcrResultModel> getList() {
        return list;
    }

    public void setList(List<OcrResultModel> list) {
        this.list = list;
    }
}
