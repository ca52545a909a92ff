package garradex.pinnedsectionheader;

import android.widget.SectionIndexer;

import java.text.Normalizer;
import java.util.ArrayList;

/**
 * Sections a list of names by initial letter. The names are taken in list order (they are expected
 * to be sorted already); each run of consecutive names with the same initial is one section, so
 * every section maps to one contiguous block of rows. Plain Java: it may be built off the UI thread.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

    /** Section name for names that do not start with a letter (or any non A-Z letter, see constructor). */
    public static final String OTHER_SECTION = "#";

    private final AlphaBetSection[] mSections;
    private final int[] mSectionForPosition;

    /**
     * @param names The names, one per list row, in row order. May be null or empty.
     * @param latinLettersOnly True to make sections only for A-Z (accents are ignored, so "É" goes
     *                         under "E") and put every other name under "#"; false to make a section
     *                         for any letter.
     */
    public StringArrayAlphabetIndexer(String[] names, boolean latinLettersOnly) {
        int count = names == null ? 0 : names.length;
        mSectionForPosition = new int[count];
        ArrayList<AlphaBetSection> sections = new ArrayList<>();
        String current = null;
        for (int i = 0; i < count; i++) {
            String key = sectionName(names[i], latinLettersOnly);
            if (!key.equals(current)) {
                sections.add(new AlphaBetSection(key, i));
                current = key;
            }
            mSectionForPosition[i] = sections.size() - 1;
        }
        mSections = sections.toArray(new AlphaBetSection[0]);
    }

    private static String sectionName(String name, boolean latinLettersOnly) {
        if (name == null) {
            return OTHER_SECTION;
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return OTHER_SECTION;
        }
        int codePoint = trimmed.codePointAt(0);
        if (latinLettersOnly) {
            // NFD splits an accented letter into its base letter and the accent.
            char base = Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFD).charAt(0);
            char upper = Character.toUpperCase(base);
            return upper >= 'A' && upper <= 'Z' ? String.valueOf(upper) : OTHER_SECTION;
        }
        return Character.isLetter(codePoint)
                ? new String(Character.toChars(Character.toUpperCase(codePoint))) : OTHER_SECTION;
    }

    /** The sections, in row order; each element is an {@link AlphaBetSection}. */
    @Override
    public Object[] getSections() {
        return mSections;
    }

    /** First row of the section; an out-of-range section is clamped to the first or last one. */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSections.length == 0) {
            return 0;
        }
        int section = Math.max(0, Math.min(sectionIndex, mSections.length - 1));
        return mSections[section].mPosition;
    }

    /** Section of the row; an out-of-range row is clamped to the first or last one. */
    @Override
    public int getSectionForPosition(int position) {
        if (mSectionForPosition.length == 0) {
            return 0;
        }
        int row = Math.max(0, Math.min(position, mSectionForPosition.length - 1));
        return mSectionForPosition[row];
    }

    /** One section: its name (a letter or "#") and its first row. */
    public static class AlphaBetSection {
        private final String mName;
        private final int mPosition;

        AlphaBetSection(String name, int position) {
            mName = name;
            mPosition = position;
        }

        public String getName() {
            return mName;
        }

        /** The name, which is what the fast scroller shows. */
        @Override
        public String toString() {
            return mName;
        }
    }
}
