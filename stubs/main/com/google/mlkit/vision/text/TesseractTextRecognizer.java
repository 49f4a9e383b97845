// Part of the replacement for ML Kit text recognition (ML Kit doesn't run on a plain JVM): the recognizer
// TextRecognition.getClient() hands out. It writes the input image (a bitmap as RGB, a camera frame's
// luma plane as gray, turned upright by its rotation) to a temporary PNM file, runs Debian's tesseract
// command (tesseract-ocr with deu, eng, fra, ita) with TSV output, and reads its words, lines and blocks
// with their boxes into Text. The Task is complete when process() returns; its listeners run on the
// main thread, as ML Kit's do.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TesseractTextRecognizer implements TextRecognizer {
    private static final String LANGUAGES = "deu+eng+fra+ita";

    @Override
    public Task<Text> process(InputImage image) {
        try {
            // A call from the main thread blocks for the whole Tesseract run here, which ML Kit's
            // process() does not, as it recognizes in the background and completes its Task later.
            return Tasks.forResult(recognize(raster(image)));
        } catch (IOException e) {
            return Tasks.forException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Tasks.forException(e);
        }
    }

    /**
     * Nothing is released here, whereas ML Kit's close() frees the recognizer, and a later
     * process() then fails.
     */
    @Override
    public void close() {
    }

    /** Pixels, 1 (gray) or 3 (RGB) bytes each, row by row. */
    private static final class Raster {
        final int width, height, channels;
        final byte[] data;

        Raster(int width, int height, int channels) {
            this.width = width;
            this.height = height;
            this.channels = channels;
            this.data = new byte[width * height * channels];
        }

        /** This raster turned clockwise by 90, 180 or 270 degrees (anything else: unchanged). */
        Raster rotated(int degrees) {
            int d = ((degrees % 360) + 360) % 360;
            if (d != 90 && d != 180 && d != 270) return this;
            Raster out = d == 180 ? new Raster(width, height, channels) : new Raster(height, width, channels);
            for (int y = 0; y < out.height; y++) {
                for (int x = 0; x < out.width; x++) {
                    int sx = d == 90 ? y : d == 180 ? width - 1 - x : width - 1 - y;
                    int sy = d == 90 ? height - 1 - x : d == 180 ? height - 1 - y : x;
                    System.arraycopy(data, (sy * width + sx) * channels, out.data, (y * out.width + x) * channels, channels);
                }
            }
            return out;
        }
    }

    private static Raster raster(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        Raster raster;
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] argb = new int[w * h];
            bitmap.getPixels(argb, 0, w, 0, 0, w, h);
            raster = new Raster(w, h, 3);
            for (int i = 0; i < argb.length; i++) {
                raster.data[3 * i] = (byte) (argb[i] >> 16);
                raster.data[3 * i + 1] = (byte) (argb[i] >> 8);
                raster.data[3 * i + 2] = (byte) argb[i];
            }
        } else {
            Image frame = image.getMediaImage();
            Image.Plane luma = frame.getPlanes()[0];
            ByteBuffer buffer = luma.getBuffer();
            int rowStride = luma.getRowStride(), pixelStride = luma.getPixelStride();
            raster = new Raster(frame.getWidth(), frame.getHeight(), 1);
            for (int y = 0; y < raster.height; y++) {
                for (int x = 0; x < raster.width; x++) {
                    raster.data[y * raster.width + x] = buffer.get(y * rowStride + x * pixelStride);
                }
            }
        }
        return raster.rotated(image.getRotationDegrees());
    }

    private static Text recognize(Raster raster) throws IOException, InterruptedException {
        Path dir = Files.createTempDirectory("ocr");
        File input = dir.resolve("image.pnm").toFile();
        File base = dir.resolve("words").toFile();
        try {
            try (OutputStream out = Files.newOutputStream(input.toPath())) {
                String header = (raster.channels == 1 ? "P5" : "P6") + "\n" + raster.width + " " + raster.height + "\n255\n";
                out.write(header.getBytes(StandardCharsets.US_ASCII));
                out.write(raster.data);
            }
            ProcessBuilder builder = new ProcessBuilder("tesseract", input.getPath(), base.getPath(), "-l", LANGUAGES, "tsv")
                    .redirectErrorStream(true);
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String log;
            try (InputStream in = process.getInputStream()) {
                log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed: " + log.trim());
            }
            return parseTsv(Files.readAllLines(new File(base.getPath() + ".tsv").toPath(), StandardCharsets.UTF_8));
        } finally {
            File[] files = dir.toFile().listFiles();
            if (files != null) for (File f : files) f.delete();
            dir.toFile().delete();
        }
    }

    /**
     * Tesseract's TSV columns: level page_num block_num par_num line_num word_num left top width height
     * conf text; words are level 5. Blocks and lines keep Tesseract's reading order.
     */
    private static Text parseTsv(List<String> rows) {
        Map<String, Map<String, List<Text.Element>>> blocks = new LinkedHashMap<>();
        for (String row : rows) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) continue;
            int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
            String block = c[1] + ":" + c[2];
            String line = block + ":" + c[3] + ":" + c[4];
            blocks.computeIfAbsent(block, k -> new LinkedHashMap<>())
                    .computeIfAbsent(line, k -> new ArrayList<>())
                    .add(new Text.Element(c[11].trim(), box));
        }
        List<Text.TextBlock> textBlocks = new ArrayList<>();
        for (Map<String, List<Text.Element>> lines : blocks.values()) {
            List<Text.Line> textLines = new ArrayList<>();
            for (List<Text.Element> elements : lines.values()) textLines.add(new Text.Line(elements));
            textBlocks.add(new Text.TextBlock(textLines));
        }
        return new Text(textBlocks);
    }
}
