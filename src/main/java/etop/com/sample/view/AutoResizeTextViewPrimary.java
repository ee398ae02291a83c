/*
 * Shrinks the text until it fits the view's measured content area, searching between a lower limit
 * and the last requested size. Each size, line or limit setter stores its input and calls
 * adjustTextSize. That call does nothing until onSizeChanged has run once, so fitting starts only
 * when layout has supplied real bounds. Each search asks the size tester whether a candidate size
 * fits, and results are cached by text length until the bounds or the requested size change.
 */
package etop.com.sample.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

public class AutoResizeTextViewPrimary extends TextViewRegularblk {

    private static final int NO_MAX_LINES = -1;
    private RectF availableRect;
    /**
     * Maps text length to a fitted pixel size. A stored 0 reads as a cache miss, and entries hold
     * only for the current bounds and requested size.
     */
    private SparseIntArray textCache;
    private TextPaint textPaint;
    /**
     * The requested size in pixels, used as the upper bound of the search; the fitted size is
     * never written here.
     */
    private float textSize;
    private int maxLines;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean sizeChanged;
    private int availableWidth;


    private RectF textBounds = new RectF();
    private float minTextSize = 20;
    private boolean cacheEnabled = true;
    /**
     * Returns -1 when text at the given size fits inside availableSPace and 1 when it does not; it
     * never returns 0. Each call overwrites textPaint's size and textBounds.
     */
    private final SizeTester sizeTester = new SizeTester() {


        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int measureSize(int textSize, RectF availableSPace) {
            textPaint.setTextSize(textSize);
            String text = getText().toString();
            final boolean singleline = getMaxLines() == 1;
            if (singleline) {
                textBounds.bottom = textPaint.getFontSpacing();
                textBounds.right = textPaint.measureText(text);
            } else {
                // Wrapping at availableWidth limits the width, so fit is decided by height, by the
                // line limit and by the widest line.
                StaticLayout layout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                if (getMaxLines() != NO_MAX_LINES && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                textBounds.bottom = layout.getHeight();

                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                textBounds.right = maxWidth;

            }
            textBounds.offsetTo(0, 0);
            if (availableSPace.contains(textBounds)) {
                return -1;
            } else {
                return 1;
            }
        }

    };


    public AutoResizeTextViewPrimary(Context context) {
        super(context);
        initialize();
    }

    public AutoResizeTextViewPrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoResizeTextViewPrimary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        textPaint = new TextPaint(getPaint());
        textSize = getTextSize();
        availableRect = new RectF();
        textCache = new SparseIntArray();
        // Field initialisers run after the superclass constructor, so a line limit set through the
        // overridden setters during that constructor is kept. Only a remaining 0 becomes no limit.
        if (this.maxLines == 0) {
            this.maxLines = NO_MAX_LINES;
        }
    }

    @Override
    public void setTextSize(float size) {
        textSize = size;
        textCache.clear();
        adjustTextSize();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        adjustTextSize();
    }

    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        adjustTextSize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            this.maxLines = 1;
        } else {
            this.maxLines = NO_MAX_LINES;
        }
        adjustTextSize();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        this.maxLines = lines;
        adjustTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        // The superclass constructor reaches this override through applyRegularTypeface before
        // initialize has created the cache, so the cache can still be null here.
        if (textCache != null) {
            textCache.clear();
        }
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Set the lower text size limit and re-adjust the text size
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        adjustTextSize();
    }


    private void adjustTextSize() {
        if (!sizeChanged) {
            return;
        }
        // Both bounds are truncated to whole pixels. The upper bound itself is never tested,
        // because hi starts at end - 1.
        int startSize = (int) (minTextSize);
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        availableRect.right = availableWidth;
        availableRect.bottom = heightLimit;
        // Calling super applies the result without passing through the override. The override
        // would replace textSize, clear the cache and search again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findFittingSize(startSize, (int) textSize, sizeTester, availableRect));
    }

    private int findFittingSize(final int start, final int end,
                                final SizeTester sizeTester, final RectF availableSpace) {
        if (!cacheEnabled) {
            return binarySearchSize(start, end, sizeTester, availableSpace);
        }
        int size;
        // The key is only the length, so two texts of equal length share one cached size until the
        // cache is cleared.
        final int key = getText().toString().length();
        size = textCache.get(key);
        if (size != 0) {
            return size;
        }
        size = binarySearchSize(start, end, sizeTester, availableSpace);
        textCache.put(key, size);
        return size;
    }

    private static final int binarySearchSize(final int start, final int end,
                                              final SizeTester sizeTester, final RectF availableSpace) {
        // Trace with start 20 and end 41: lo is 20, hi is 40 and mid is 30. If 30 fits, lastBest
        // becomes 20 and lo becomes 31. If 35 then fails, lastBest and hi both become 34. When end
        // - 1 is below start, the loop never runs and start is returned.
        int lastBest = start, lo = start, hi = end - 1, mid;
        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            final int midValCmp = sizeTester.measureSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                lastBest = hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Make sure to return last best
        return lastBest;

    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth,
                                 int oldheight) {
        // Set before any adjustment, because cached sizes belong to the old bounds; this flag is
        // what lets adjustTextSize run at all.
        sizeChanged = true;
        textCache.clear();
        super.onSizeChanged(width, height, oldwidth, oldheight);
        if (width != oldwidth || height != oldheight) {
            adjustTextSize();
        }
    }

    private interface SizeTester {
        int measureSize(int textSize, RectF availableSpace);
    }

}
