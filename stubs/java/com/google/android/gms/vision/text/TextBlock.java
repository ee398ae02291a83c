// Stand-in for Google Mobile Vision's TextBlock (see ../Detector.java for why no served artifact fits);
// only the member the app calls: the recognised text.
package com.google.android.gms.vision.text;

public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
