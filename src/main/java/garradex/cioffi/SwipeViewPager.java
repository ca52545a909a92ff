package garradex.cioffi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe gesture can be switched off. With paging disabled the pages change only
 * through setCurrentItem, for example from a TabLayout, while touches still reach the page's own
 * views.
 */
public class SwipeViewPager extends ViewPager {

    /**
     * Swiping is on by default, like a plain ViewPager.
     */
    private boolean pagingEnabled = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enables or disables the swipe between pages.
     * @param enabled false to stop the user from swiping to another page
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    /**
     * With paging disabled the pager never takes over a touch stream, so the children get all of
     * it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * With paging disabled a touch that reaches the pager itself is not consumed, so no drag
     * starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
