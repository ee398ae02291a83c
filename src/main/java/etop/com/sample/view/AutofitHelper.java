package etop.com.sample.view;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shrinks the text size of a TextView so its text fits the available width within its maximum
 * number of lines. The size stays between the minimum and maximum text size and is found by binary
 * search down to the precision. Fitting runs whenever the text, the size or the view's width
 * changes, while the helper is enabled.
 */
public class AutofitHelper {

    private static final int DEFAULT_MIN_TEXT_SIZE_SP = 8;
    private static final float DEFAULT_PRECISION = 0.5f;

    /**
     * Told each time fitting changes the text size of the view.
     */
    public interface AutofitListener {
        void onTextSizeChanged(float textSize, float oldTextSize);
    }

    private final TextView textView;
    private final TextPaint paint = new TextPaint();
    private final ArrayList<AutofitListener> listeners = new ArrayList<>();

    private float textSize;
    private int maxLines;
    private float minTextSize;
    private float maxTextSize;
    private float precision = DEFAULT_PRECISION;
    private boolean enabled;
    /**
     * Set while this helper itself changes the view's text size, so the view's setTextSize
     * override, which calls back into setTextSize here, is ignored.
     */
    private boolean isAutofitting;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (right - left != oldRight - oldLeft) {
                autofit();
            }
        }
    };

    /**
     * Creates a helper for the view and enables it. The view's current text size becomes the
     * maximum size; the minimum is 8sp and the precision 0.5. No attributes are read from attrs.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
        AutofitHelper helper = new AutofitHelper(view);
        helper.setEnabled(true);
        return helper;
    }

    private AutofitHelper(TextView view) {
        textView = view;
        textSize = view.getTextSize();
        maxTextSize = textSize;
        maxLines = view.getMaxLines();
        minTextSize = toPixels(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP);
    }

    public AutofitHelper addListener(AutofitListener listener) {
        listeners.add(listener);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling puts the view back to the maximum text size.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            textView.addTextChangedListener(textWatcher);
            textView.addOnLayoutChangeListener(layoutChangeListener);
            autofit();
        } else {
            textView.removeTextChangedListener(textWatcher);
            textView.removeOnLayoutChangeListener(layoutChangeListener);
            applyTextSize(maxTextSize);
        }
    }

    /**
     * Called by the view when its text size is set from outside; that size becomes the maximum.
     */
    public void setTextSize(int unit, float size) {
        if (isAutofitting) {
            return;
        }
        setMaxTextSize(unit, size);
    }

    public void setMaxLines(int lines) {
        if (maxLines != lines) {
            maxLines = lines;
            autofit();
        }
    }

    /**
     * In pixels.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * In sp, like TextView.setTextSize(float).
     */
    public void setMaxTextSize(float size) {
        setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setMaxTextSize(int unit, float size) {
        float pixels = toPixels(unit, size);
        if (pixels != maxTextSize) {
            maxTextSize = pixels;
            if (enabled) {
                autofit();
            } else {
                applyTextSize(maxTextSize);
            }
        }
    }

    /**
     * In pixels.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(int unit, float size) {
        float pixels = toPixels(unit, size);
        if (pixels != minTextSize) {
            minTextSize = pixels;
            autofit();
        }
    }

    public float getPrecision() {
        return precision;
    }

    public void setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            autofit();
        }
    }

    private void autofit() {
        if (!enabled) {
            return;
        }
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth <= 0) {
            // Not laid out yet; the layout listener fits the text once the width is known.
            return;
        }
        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        paint.set(textView.getPaint());

        float size = maxTextSize;
        if (!fits(text, size, targetWidth)) {
            float low = Math.min(minTextSize, maxTextSize);
            float high = maxTextSize;
            while (high - low > precision) {
                float mid = (low + high) / 2;
                if (fits(text, mid, targetWidth)) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            size = low;
        }
        applyTextSize(size);
    }

    /**
     * A single-line view must hold the whole text on one line; otherwise the wrapped text must not
     * need more than maxLines lines. A view without a line limit always fits.
     */
    private boolean fits(CharSequence text, float size, int width) {
        paint.setTextSize(size);
        if (maxLines == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return true;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, true);
        return layout.getLineCount() <= maxLines;
    }

    private void applyTextSize(float size) {
        float oldTextSize = textSize;
        if (size == oldTextSize && size == textView.getTextSize()) {
            return;
        }
        isAutofitting = true;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        isAutofitting = false;
        textSize = size;
        if (size != oldTextSize) {
            for (AutofitListener listener : listeners) {
                listener.onTextSizeChanged(size, oldTextSize);
            }
        }
    }

    private float toPixels(int unit, float size) {
        return TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
    }
}
