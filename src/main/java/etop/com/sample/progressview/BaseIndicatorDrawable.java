/*
 * Base class for animated indicator drawables. A subclass supplies its animators through
 * createAnimators and paints each frame through drawIndicator, which receives one shared
 * anti-aliased Paint. start builds the animators once, reattaches the update listeners the
 * subclass registered with setAnimatorUpdateListener, starts them and invalidates. Those listeners
 * update subclass fields and call refresh to trigger a redraw. stop detaches the listeners from
 * started animators and ends them, so a later start attaches them again from the map. Bounds from
 * the framework are copied into a new Rect, which the size and center getters read.
 */
package etop.com.sample.progressview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class BaseIndicatorDrawable extends Drawable implements Animatable {

    /**
     * Animators
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    /**
     * Null until the first start, and stays null if createAnimators returns null, in which case
     * start does nothing.
     */
    private ArrayList<ValueAnimator> animators;
    /**
     * Makes createAnimators run at most once, even when it returned null.
     */
    private boolean animatorsCreated;

    /**
     * Properties
     */
    private int alpha = 0;
    /**
     * Starts as the shared empty Rect, so the size and center getters return 0 before any bounds
     * arrive. setIndicatorBounds replaces this reference and never mutates it.
     */
    protected Rect bounds = EMPTY_BOUNDS;
    private static final Rect EMPTY_BOUNDS = new Rect();
    private Paint paint;

    /**
     * Create the animation used in the indicator
     *
     * @return the animations
     */
    public abstract ArrayList<ValueAnimator> createAnimators();

    /**
     * Draw the indicator
     *
     * @param canvas the holder for the indicator
     */
    public abstract void drawIndicator(Canvas canvas, Paint paint);

    /**
     * Constructor
     */
    public BaseIndicatorDrawable() {
        // The same Paint is handed to every drawIndicator call, so style or color changes a
        // subclass makes there carry over to later frames.
        alpha = 255;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // All drawing is delegated, so the paint and canvas state are entirely up to the subclass.
        drawIndicator(canvas, paint);
    }

    @Override
    public void start() {
        // The first call creates the animators, and later calls reuse the same list.
        initAnimators();
        if (animators == null) {
            return;
        }

        // Only the first animator's state is checked, and an empty list counts as not started.
        // This stops a second start from adding the same listeners twice.
        if (isAnimatorStarted()) {
            return;
        }
        startAnimators();
        // Requests the first frame right away instead of waiting for the first animator update.
        invalidateSelf();
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            // An animator with no registered listener still runs, but it drives no redraws by
            // itself.
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners
                    .get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Listeners are removed before end(), so the jump to the end value does not reach
                // the subclass fields or call refresh.
                if (animator != null && animator.isStarted()) {
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    private void initAnimators() {
        if (!animatorsCreated) {
            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    /**
     * Requires animators to be non-null, which start ensures before calling this.
     */
    private boolean isAnimatorStarted() {
        Iterator<ValueAnimator> iterator = animators.iterator();
        if (iterator.hasNext()) {
            ValueAnimator animator = iterator.next();
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        // Reports false before the first start, or when createAnimators gave null. Otherwise it
        // reflects only the first animator.
        if (animators == null) {
            return false;
        }
        Iterator<ValueAnimator> iterator = animators.iterator();
        if (iterator.hasNext()) {
            ValueAnimator animator = iterator.next();
            return animator.isRunning();
        }
        return false;
    }

    public void setAnimatorUpdateListener(ValueAnimator animator,
                                          ValueAnimator.AnimatorUpdateListener updateListener) {
        // A second call for the same animator replaces its listener. Calls made inside
        // createAnimators are in place before startAnimators reads the map.
        updateListeners.put(animator, updateListener);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Keeps the indicator bounds in step with the bounds the framework assigns to this
        // drawable.
        setIndicatorBounds(bounds);
    }

    /**
     * Set the bounds around which the indicator will be drawn
     */
    public void setIndicatorBounds(Rect drawBounds) {
        setIndicatorBounds(drawBounds.left, drawBounds.top, drawBounds.right,
                drawBounds.bottom);
    }

    /**
     * Set the bounds around which the indicator will be drawn
     */
    public void setIndicatorBounds(int left, int top, int right, int bottom) {
        // A fresh Rect is made, so later changes to the caller's Rect do not affect the drawing.
        bounds = new Rect(left, top, right, bottom);
    }

    public void refresh() {
        // Called from animator listeners to schedule the next draw with the updated values.
        invalidateSelf();
    }

    public Rect getIndicatorBounds() {
        return bounds;
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public int getCenterX() {
        // Uses integer math. For example, left 0 and right 101 give 50, while getExactCenterX
        // gives 50.5.
        return bounds.centerX();
    }

    public int getCenterY() {
        return bounds.centerY();
    }

    public float getExactCenterX() {
        return bounds.exactCenterX();
    }

    public float getExactCenterY() {
        return bounds.exactCenterY();
    }

    /**
     * Set the width of the stroke for indicators which are outlines
     *
     * @param indicatorStroke the stroke width
     */
    public void setIndicatorStroke(float indicatorStroke) {
    }
}
