/*
 * Draws a 270° stroked arc centered in the bounds, spinning and pulsing in size. Two endless 750
 * ms animators write the scale and rotation fields and call refresh, and drawIndicator applies
 * them to the canvas before drawing the arc.
 */
package etop.com.sample.progressview.arc;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import etop.com.sample.progressview.BaseIndicatorDrawable;

import java.util.ArrayList;

public class ArcIndicatorDrawable extends BaseIndicatorDrawable {


    float scale = 1f;
    float rotation;

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // These settings change the shared base Paint and are reapplied on every frame.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);

        int w = getWidth();
        int h = getHeight();
        // Integer division happens before the float conversion. For example, a width of 101 gives
        // 50.
        float startX = w / 2;
        float startY = h / 2;
        float radius = 12;

        canvas.translate(startX, startY);
        canvas.scale(scale, scale);
        canvas.rotate(rotation);
        // The rect is centered on the translated origin and inset 12 px from each edge. For
        // example, 100×100 bounds give (-38, -38, 38, 38).
        RectF rectF = new RectF(-startX + radius, -startY + radius, startX - radius, startY - radius);


        // Starting at -45° and sweeping 270° leaves a 90° gap, which the rotation sweeps around.
        canvas.drawArc(rectF, -45f, 270f, false, paint);

    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        // Passes through 1.0, 0.6, 0.5 and back to 1.0 in each 750 ms cycle. A repeat count of -1
        // repeats forever.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.6f, 0.5f, 1.0f);
        scaleAnim.setDuration(750);
        scaleAnim.setRepeatCount(-1);
        setAnimatorUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                refresh();
            }
        });

        // One full turn per cycle. This matches the scale duration, so both animations stay in
        // step.
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0.0f, 180.f, 360f);
        rotateAnim.setDuration(750);
        rotateAnim.setRepeatCount(-1);
        setAnimatorUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                refresh();
            }
        });
        // scaleAnim is first, so the base class's isRunning and start guard report on it.
        animators.add(scaleAnim);
        animators.add(rotateAnim);

        return animators;
    }


}
