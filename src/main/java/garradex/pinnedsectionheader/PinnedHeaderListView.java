package garradex.pinnedsectionheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the current section's header pinned over the top of the list. The header is
 * pushed up as the next section's first row reaches it. The adapter (a {@link PinnedHeaderAdapter})
 * says which state the header is in and fills it in; it calls {@link #configureHeaderView(int)}
 * from its scroll listener.
 */
public class PinnedHeaderListView extends ListView {

    /** What the list asks of its adapter for the pinned header. */
    public interface PinnedHeaderAdapter {
        /** No header (no sections, or nothing in the list). */
        int PINNED_HEADER_GONE = 0;
        /** Header at the top. */
        int PINNED_HEADER_VISIBLE = 1;
        /** The top row is the last of its section: the next section's first row pushes the header up. */
        int PINNED_HEADER_PUSHED_UP = 2;

        /** One of the PINNED_HEADER_ states for the given first visible row. */
        int getPinnedHeaderState(int position);

        /** Fills in the header for the given first visible row, alpha from 0 to 255. */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private boolean mEnableHeaderTransparencyChanges = true;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the view drawn as the pinned header (not added as a child; the list draws it). */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            if (mHeaderView.getLayoutParams() == null) {
                mHeaderView.setLayoutParams(generateDefaultLayoutParams());
            }
            // The fading edge would fade rows out under the header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /** Whether the header fades out while it is pushed up (on by default). */
    public void setEnableHeaderTransparencyChanges(boolean enable) {
        mEnableHeaderTransparencyChanges = enable;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Puts the header in its place for the given first visible row. */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        switch (mAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                placeHeader(0);
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstRow = getChildAt(0);
                int bottom = firstRow == null ? mHeaderViewHeight : firstRow.getBottom();
                // Once the row's bottom is above the header's bottom, the header moves up with it.
                int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
                int alpha = MAX_ALPHA;
                if (mEnableHeaderTransparencyChanges && mHeaderViewHeight > 0) {
                    alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                placeHeader(y);
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
    }

    private void placeHeader(int y) {
        if (mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
