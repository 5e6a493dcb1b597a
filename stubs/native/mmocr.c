/*
 * Stand-in for mmocr, the native library of the OCR engine that
 * com.vellara.scan.ocr.utils.OtherUtils loads on a phone. The build compiles it
 * with gcc into target/native, the folder on the tests' java.library.path.
 * It holds no code: it only loads.
 */
