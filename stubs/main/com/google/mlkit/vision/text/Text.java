// Replacement for ML Kit's com.google.mlkit.vision.text.Text (ML Kit doesn't run on a plain JVM): the
// recognized text as blocks of lines of elements (words) with their bounding boxes in the input image,
// as TesseractTextRecognizer reads them from Tesseract. Only the members the code calls.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Text, its blocks and its lines expose only their children here, whereas ML Kit's also give each
 * one's own text and bounding box.
 */
public class Text {
    private final List<TextBlock> textBlocks;

    public Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final List<Element> elements;

        public Line(List<Element> elements) {
            this.elements = elements;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;
        private final Rect boundingBox;

        public Element(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
