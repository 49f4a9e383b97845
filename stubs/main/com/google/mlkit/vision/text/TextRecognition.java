// Replacement for ML Kit's com.google.mlkit.vision.text.TextRecognition (ML Kit doesn't run on a plain
// JVM, and the served version has no no-argument getClient()): hands out a recognizer backed by
// Tesseract (TesseractTextRecognizer). Only the members the code calls.
package com.google.mlkit.vision.text;

public class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient() {
        return new TesseractTextRecognizer();
    }
}
