// Stand-in for the scan-frame overlay view of a vendor's VIN-recognition SDK, which no registry serves;
// the app only inflates it from a layout by class name (and casts findViewById), so only the
// (Context, AttributeSet) constructor; it draws a plain centred guide rectangle.
package com.etop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VinScanRectView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VinScanRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float rectWidth = w * 0.9f;
        float rectHeight = Math.min(h * 0.8f, rectWidth / 5f);
        float left = (w - rectWidth) / 2f;
        float top = (h - rectHeight) / 2f;
        canvas.drawRect(left, top, left + rectWidth, top + rectHeight, paint);
    }
}
