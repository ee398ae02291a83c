// Stand-in for Google Mobile Vision's TextRecognizer (see ../Detector.java for why no served artifact
// fits); only the members the app calls. Each non-blank line of a camera frame's text becomes one
// TextBlock, keyed 0, 1, 2, ... in frame order.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    @Override
    protected SparseArray<TextBlock> detectInFrameText(String frameText) {
        SparseArray<TextBlock> blocks = new SparseArray<TextBlock>();
        for (String line : frameText.split("\\r?\\n|\\r")) {
            String text = line.trim();
            if (!text.isEmpty()) {
                blocks.put(blocks.size(), new TextBlock(text));
            }
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
