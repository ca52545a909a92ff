package garradex.pinnedsectionheader;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * List adapter with sections (for the fast scroller and the row headers), a pinned header for
 * {@link PinnedHeaderListView} and a filter. Subclasses give the items ({@link #getOriginalList()}),
 * the match test ({@link #doFilter}), the rows and the section titles.
 *
 * <p>The section indexer describes the original list. While a filter is active the adapter shows
 * the matching items only, and maps their positions back to the original ones for the sections.
 *
 * @param <T> The item type
 */
public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter
        implements SectionIndexer, Filterable, AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    private static final Object[] NO_SECTIONS = new Object[0];

    private SectionIndexer mSectionIndexer;
    /** Original positions of the items the filter kept, ascending; null when no filter is active. */
    private int[] mFilteredPositions;
    private Filter mFilter;
    private Integer mPinnedHeaderBackgroundColor;
    private Integer mPinnedHeaderTextColor;

    /** Title shown in the row header and the pinned header for the given section. */
    public abstract CharSequence getSectionTitle(int sectionIndex);

    /** True if the item matches the search text (which may be empty). */
    public abstract boolean doFilter(T item, CharSequence constraint);

    /** All items, unfiltered, in the order the section indexer describes. */
    public abstract ArrayList<T> getOriginalList();

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }

    public void setPinnedHeaderBackgroundColor(int color) {
        mPinnedHeaderBackgroundColor = color;
    }

    public void setPinnedHeaderTextColor(int color) {
        mPinnedHeaderTextColor = color;
    }

    @Override
    public int getCount() {
        // Read on every call: the subclass sets its list after this constructor has run.
        if (mFilteredPositions != null) {
            return mFilteredPositions.length;
        }
        ArrayList<T> list = getOriginalList();
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return getOriginalList().get(toOriginalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int toOriginalPosition(int position) {
        return mFilteredPositions == null ? position : mFilteredPositions[position];
    }

    /** The indexer's sections, or an empty array while no indexer is set. */
    @Override
    public Object[] getSections() {
        return mSectionIndexer == null ? NO_SECTIONS : mSectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSectionIndexer == null) {
            return 0;
        }
        int original = mSectionIndexer.getPositionForSection(sectionIndex);
        if (mFilteredPositions == null) {
            return original;
        }
        // First shown item at or after the section's start (a section with no match leads to the next).
        int index = Arrays.binarySearch(mFilteredPositions, original);
        if (index < 0) {
            index = -index - 1;
        }
        return Math.max(0, Math.min(index, mFilteredPositions.length - 1));
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mSectionIndexer == null) {
            return 0;
        }
        if (mFilteredPositions != null) {
            if (mFilteredPositions.length == 0) {
                return 0;
            }
            position = Math.max(0, Math.min(position, mFilteredPositions.length - 1));
        }
        return mSectionIndexer.getSectionForPosition(toOriginalPosition(position));
    }

    private boolean hasSections() {
        return getSections().length > 0;
    }

    private boolean isFirstInSection(int position) {
        return position == 0 || getSectionForPosition(position) != getSectionForPosition(position - 1);
    }

    private boolean isLastInSection(int position) {
        return position == getCount() - 1 || getSectionForPosition(position) != getSectionForPosition(position + 1);
    }

    /**
     * Shows the row header, with the section title, on the first row of a section only, and the
     * divider (if any) on every row but the last of a section.
     */
    public void bindSectionHeader(TextView header, View divider, int position) {
        boolean sections = hasSections() && position >= 0 && position < getCount();
        if (header != null) {
            if (sections && isFirstInSection(position)) {
                header.setText(getSectionTitle(getSectionForPosition(position)));
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
        }
        if (divider != null) {
            divider.setVisibility(sections && isLastInSection(position) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (!hasSections() || position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        // The last row of a section is at the top: the next section's first row pushes the header.
        return isLastInSection(position) && position < getCount() - 1 ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        if (header instanceof TextView && hasSections()) {
            TextView title = (TextView) header;
            title.setText(getSectionTitle(getSectionForPosition(position)));
            if (mPinnedHeaderTextColor != null) {
                title.setTextColor(mPinnedHeaderTextColor);
            }
        }
        if (mPinnedHeaderBackgroundColor != null) {
            header.setBackgroundColor(mPinnedHeaderBackgroundColor);
        }
        header.setAlpha(alpha / 255f);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do: the header follows onScroll.
    }

    /** Keeps the items of {@link #getOriginalList()} for which {@link #doFilter} is true. */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<T> list = getOriginalList();
                    int size = list == null ? 0 : list.size();
                    int[] kept = new int[size];
                    int count = 0;
                    for (int i = 0; i < size; i++) {
                        if (doFilter(list.get(i), constraint)) {
                            kept[count++] = i;
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = Arrays.copyOf(kept, count);
                    results.count = count;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mFilteredPositions = (int[]) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
