/*
 * A view pager whose swiping can be switched off and which reports drags outward past the first or
 * last page. onInterceptTouchEvent records the x position of each touch-down. On an edge page,
 * onTouchEvent compares the lift-off position with it to notify the registered SwipeOutListener.
 */
package etop.com.sample.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    SwipeOutListener swipeOutListener;

    float swipeThreshold = 0;
    float downX;

    public interface SwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from both touch methods keeps the pager from handling or intercepting
        // any gesture, so pages cannot be swiped.
        if (!this.pagingEnabled) {
            return false;
        }

        if (getCurrentItem() == 0 || getCurrentItem() == getAdapter().getCount() - 1) {
            final int action = event.getAction();
            float x = event.getX();

            switch (action & MotionEvent.ACTION_MASK) {
                // Any horizontal movement counts, however small. With a one-page adapter the
                // current item is both first and last, so both checks can fire.
                case MotionEvent.ACTION_UP:

                    // Notify when the user swipes past the first or the last page
                    if (getCurrentItem() == 0 && x > downX) {
                        notifySwipeOutAtStart();
                    }

                    if (getCurrentItem() == getAdapter().getCount() - 1 && x < downX) {
                        notifySwipeOutAtEnd();
                    }
                    break;
            }
        } else {
            downX = 0;
        }

        return super.onTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.pagingEnabled) {
            return false;
        }

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A ViewGroup sees ACTION_DOWN in interception before a child can take the
                // gesture, so the start position is recorded even when the touch begins on a
                // child.
                downX = event.getX();
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    private void notifySwipeOutAtStart() {
        if (swipeOutListener != null) {
            swipeOutListener.onSwipeOutAtStart();
        }
    }

    private void notifySwipeOutAtEnd() {
        if (swipeOutListener != null) {
            swipeOutListener.onSwipeOutAtEnd();
        }
    }

    public void setOnSwipeOutListener(SwipeOutListener listener) {
        swipeOutListener = listener;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
