package garradex.pinnedsectionheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Sections and search of the adapter, through a subclass built like the contact adapters. */
@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderAdapterTest {

    /** Names sorted like display_name ASC: "#", A, B, C, E (É counts as E). */
    private static final String[] NAMES = {"911", "Alice", "andrew", "Bob", "Carol", "Charlie", "Émile"};

    private static class NameAdapter extends SearchablePinnedHeaderListViewAdapter<String> {
        private final ArrayList<String> mNames;

        NameAdapter(String[] names) {
            mNames = new ArrayList<>(Arrays.asList(names));
            setSectionIndexer(new StringArrayAlphabetIndexer(names, true));
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(RuntimeEnvironment.getApplication());
            view.setText(getItem(position));
            return view;
        }

        @Override
        public boolean doFilter(String item, CharSequence constraint) {
            return TextUtils.isEmpty(constraint)
                    || item.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
        }

        @Override
        public ArrayList<String> getOriginalList() {
            return mNames;
        }
    }

    @Test
    public void sectionsFollowInitialLetters() {
        NameAdapter adapter = new NameAdapter(NAMES);

        Object[] sections = adapter.getSections();
        assertEquals(5, sections.length);
        assertEquals("#", sections[0].toString());
        assertEquals("A", adapter.getSectionTitle(1));
        assertEquals("E", adapter.getSectionTitle(4));
        assertEquals(1, adapter.getPositionForSection(1));
        assertEquals(4, adapter.getPositionForSection(3));
        assertEquals(6, adapter.getPositionForSection(4));
        assertEquals(1, adapter.getSectionForPosition(2));
        assertEquals(3, adapter.getSectionForPosition(5));
        assertEquals(4, adapter.getSectionForPosition(6));

        // The row header shows on the first row of a section only.
        TextView header = new TextView(RuntimeEnvironment.getApplication());
        adapter.bindSectionHeader(header, null, 4);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("C", header.getText().toString());
        adapter.bindSectionHeader(header, null, 5);
        assertEquals(View.GONE, header.getVisibility());

        // The last row of a section pushes the pinned header up.
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(4));
        assertEquals(PinnedHeaderListView.PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(5));

        // Without an indexer there are no sections and no headers.
        NameAdapter noIndex = new NameAdapter(NAMES);
        noIndex.setSectionIndexer(null);
        assertEquals(0, noIndex.getSections().length);
        noIndex.bindSectionHeader(header, null, 0);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void searchNarrowsTheList() {
        NameAdapter adapter = new NameAdapter(NAMES);

        filter(adapter, "AR");
        assertEquals(2, adapter.getCount());
        assertEquals("Carol", adapter.getItem(0));
        assertEquals("Charlie", adapter.getItem(1));
        // Sections still come from the full list: both matches are under C.
        assertEquals(3, adapter.getSectionForPosition(0));
        assertEquals(3, adapter.getSectionForPosition(1));

        filter(adapter, "zzz");
        assertEquals(0, adapter.getCount());

        filter(adapter, "");
        assertEquals(NAMES.length, adapter.getCount());
    }

    /** Runs the adapter's filter and waits for its result on the main looper. */
    private static void filter(NameAdapter adapter, String constraint) {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(constraint, count -> done.set(true));
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("filter did not finish", done.get());
    }
}
