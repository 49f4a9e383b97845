// Replacement for ML Kit's com.google.mlkit.vision.text.TextRecognizer (ML Kit doesn't run on a plain
// JVM); TextRecognition.getClient() gives one that runs Tesseract. Only the members the code calls.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface TextRecognizer extends Closeable {
    Task<Text> process(InputImage image);

    @Override
    void close();
}
