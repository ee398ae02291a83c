/*
 * Delegates text fitting to an AutofitHelper created for this view at construction, with the view
 * registered as the helper's listener. Line limits and text size set on the view go first to the
 * TextView and then on to the helper. Fit settings such as enabling, size limits and precision are
 * read and written only through the helper.
 */
package etop.com.sample.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An extension of TextView that automatically resizes text to fit perfectly within the bounds of the
 * TextView.
 */
public class AutofitTextViewPrimary extends TextViewRegularblk implements AutofitHelper.AutofitListener {
    private AutofitHelper autofitHelper;

    public AutofitTextViewPrimary(Context context) {
        super(context);

        initAutofitHelper(context, null, 0);
    }

    public AutofitTextViewPrimary(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAutofitHelper(context, attrs, 0);
    }

    public AutofitTextViewPrimary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAutofitHelper(context, attrs, defStyle);
    }

    /**
     * Registers this view as the helper's AutofitListener.
     */
    private void initAutofitHelper(Context context, AttributeSet attrs, int defStyle) {
        autofitHelper = AutofitHelper.create(this, attrs, defStyle)
                .addListener((AutofitHelper.AutofitListener) this);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        // The superclass constructor calls this override through applyRegularTypeface before the
        // helper exists, so that first size reaches only the TextView.
        if (autofitHelper != null) {
            autofitHelper.setTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);

        if (autofitHelper != null) {
            autofitHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);

        if (autofitHelper != null) {
            autofitHelper.setMaxLines(maxLines);
        }
    }

    public AutofitHelper getAutofitHelper() {
        return autofitHelper;
    }

    public boolean isAutofitEnabled() {
        return autofitHelper.isEnabled();
    }

    public void enableAutofit() {
        this.setSizeToFit(true);
    }

    public void setSizeToFit(boolean sizeToFit) {
        autofitHelper.setEnabled(sizeToFit);
    }

    public float getMaxTextSize() {
        return autofitHelper.getMaxTextSize();
    }

    public void setMaxTextSize(float maxTextSize) {
        autofitHelper.setMaxTextSize(maxTextSize);
    }

    public void setTextSizeWithUnit(int maxTextSize, float sr) {
        autofitHelper.setMaxTextSize(maxTextSize, sr);
    }

    public float getMinTextSize() {
        return autofitHelper.getMinTextSize();
    }

    /**
     * Interprets the value as scaled pixels, while setMinTextSizeWithUnit passes its two arguments
     * to the helper unchanged.
     */
    public void setMinTextSize(int minTextSize) {
        autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    public void setMinTextSizeWithUnit(int maxTextSize, float sr) {
        autofitHelper.setMinTextSize(maxTextSize, sr);
    }

    public float getPrecision() {
        return autofitHelper.getPrecision();
    }

    public void setPrecision(float precision) {
        autofitHelper.setPrecision(precision);
    }

    /**
     * Required by AutofitListener; the view takes no action when the helper changes the size.
     */
    @Override
    public void onTextSizeChanged(float textSize, float oldTextSize) {

    }
}
