/*
 * Applies the regular typeface loaded through Utils whenever the view is built with attributes.
 * The context-only constructor leaves typeface and size as they are.
 */
package etop.com.sample.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

public class TextViewRegularblk extends AppCompatTextView {


    public TextViewRegularblk(Context context) {
        super(context);
    }

    public TextViewRegularblk(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        applyRegularTypeface(ctx);
    }

    public TextViewRegularblk(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        applyRegularTypeface(ctx);
    }

    /**
     * Applies the regular typeface and enlarges the text size by 16sp.
     *
     * @return true if the typeface has been changed
     */
    public boolean applyRegularTypeface(Context ctx) {
        Typeface tf = null;
        // If loading fails, the error is reported and false is returned before the size is
        // touched, so the text keeps its original size.
        try {
            tf = Utils.getMontserratRegular(ctx);
            setTypeface(tf);
        } catch (Exception e) {
            LogUtils.reportException(ctx, "type face regular", e);
            return false;
        }
        setTypeface(tf);
        float size = this.getTextSize();
        // Converts the current pixel size to sp: for example, 28px at scaledDensity 2 is 14sp,
        // which becomes 30sp. This setTextSize call reaches subclass overrides before their
        // constructors have finished.
        float sizeSp = size / this.getContext().getResources().getDisplayMetrics().scaledDensity;
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat("16") + sizeSp);
        return true;
    }
}
