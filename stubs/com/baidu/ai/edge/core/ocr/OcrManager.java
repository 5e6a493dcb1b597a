package com.baidu.ai.edge.core.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for Baidu EasyEdge's OCR engine on a phone: ocr writes the bitmap to a
 * temporary PNG and reads it with Debian's tesseract (tesseract-ocr, tesseract-ocr-chi-sim),
 * `tesseract FILE stdout -l chi_sim+eng tsv`. It gives one model per text line: the line's
 * words joined without spaces, and the four corners of the line's box.
 */
public class OcrManager implements OcrInterface {

    @Override
    public List<OcrResultModel> ocr(Bitmap bitmap, float confidence) {
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "chi_sim+eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            List<OcrResultModel> models;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                models = readLines(reader, confidence);
            }
            if (process.waitFor() != 0) throw new IOException("tesseract failed");
            return models;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            if (png != null) png.delete();
        }
    }

    /** TSV columns: level, page, block, paragraph, line, word, left, top, width, height, conf, text. */
    private static List<OcrResultModel> readLines(BufferedReader reader, float confidence) throws IOException {
        Map<String, OcrResultModel> lines = new LinkedHashMap<>();
        Map<String, Rect> boxes = new LinkedHashMap<>();
        Map<String, float[]> confidences = new LinkedHashMap<>();
        String row;
        while ((row = reader.readLine()) != null) {
            String[] cols = row.split("\t");
            if (cols.length < 12 || !cols[0].equals("5") || cols[11].trim().isEmpty()) continue;
            String key = cols[2] + "/" + cols[3] + "/" + cols[4];
            int left = Integer.parseInt(cols[6]);
            int top = Integer.parseInt(cols[7]);
            Rect word = new Rect(left, top, left + Integer.parseInt(cols[8]), top + Integer.parseInt(cols[9]));
            lines.computeIfAbsent(key, k -> new OcrResultModel()).label += cols[11].trim();
            boxes.computeIfAbsent(key, k -> new Rect(word)).union(word);
            float[] sum = confidences.computeIfAbsent(key, k -> new float[2]);
            sum[0] += Float.parseFloat(cols[10]) / 100f;
            sum[1]++;
        }
        List<OcrResultModel> models = new ArrayList<>();
        for (String key : lines.keySet()) {
            float[] sum = confidences.get(key);
            if (sum[0] / sum[1] < confidence) continue;
            OcrResultModel model = lines.get(key);
            Rect box = boxes.get(key);
            model.addPoints(box.left, box.top);
            model.addPoints(box.right, box.top);
            model.addPoints(box.right, box.bottom);
            model.addPoints(box.left, box.bottom);
            models.add(model);
        }
        return models;
    }
}
