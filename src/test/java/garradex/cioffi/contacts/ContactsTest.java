/*
 * Runs the contacts tab against contacts held by TestContactsProvider. launchWithContacts fills
 * the provider, grants permissions and starts the app; launch() then opens tab 3 and waits for the
 * list to fill. The private helpers read the ListView adapter for names and sections, type into
 * the search view, and find the ContactDetailFragment bottom sheet to reach its numbers and
 * buttons. Contact ids follow the order of CONTACTS, one per name and number pair, and the edit
 * and favourite checks on id 3 depend on that.
 */
package garradex.cioffi.contacts;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import beam.cioffiapilib.TerminalStandIn;
import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactListSearchCache;
import garradex.buslogic.contact.ContactUtils;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;
import garradex.cioffi.messaging.ConversationListTest;

import static garradex.cioffi.messaging.ConversationListTest.ANNA;
import static garradex.cioffi.messaging.ConversationListTest.BEN;
import static garradex.cioffi.messaging.ConversationListTest.idle;
import static garradex.cioffi.messaging.ConversationListTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27 and 29: the device's contacts, their search and their detail sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsTest {
    /**
     * These are name and number pairs in insertion order, so ids run Ben 1, Anna 2, Carla 3, Dan
     * 4. The list is expected to show them sorted by name, Anna first.
     */
    static final String[] CONTACTS = {"Ben Ridge", BEN, "Anna Field", ANNA, "Carla Ost", "0412345678", "Dan Vo", "+61400000004"};
    private CioffiStart start;
    private CioffiActivity activity;

    @Before
    public void launch() throws Exception {
        // Emptying the cached search term before launch lets the list start with all four contacts
        // rather than the results of an earlier search.
        ContactListSearchCache.setCachedSearchTerm("");
        start = launchWithContacts(CONTACTS);
        activity = start.activity();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        // Tab index 3 is selected just above; the 500 ms idle lets the switch settle before the
        // wait for all four rows.
        idle(500);
        waitUntil("the contacts", () -> list().getAdapter().getCount() == 4);
    }

    /** Starts the app with these device contacts (name, number, ...), already allowed by the user. */
    public static CioffiStart launchWithContacts(String... contacts) throws Exception {
        // The terminal is reset first so that state from another test does not carry into this
        // launch.
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
        // The provider is installed before CioffiStart.launch(), so the app's first contacts query
        // already finds these rows.
        TestContactsProvider.install(contacts);
        // the user has allowed contacts and the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        return CioffiStart.launch();
    }

    @After
    public void stop() throws Exception {
        ConversationListTest.stop(start);
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Joins display names in adapter order, each followed by ';'. An empty list gives an empty
     * string, and assertions compare the whole string.
     */
    private String shownNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.append(((Contact) list().getAdapter().getItem(i)).getDisplayName()).append(';');
        return names.toString();
    }

    private void search(String text) {
        activity.findViewById(R.id.action_search).performClick();
        // The text goes into the EditText inside the SearchView that the search action click
        // opened; the 500 ms idle lets the filter run.
        ConversationListTest.findEditText(activity.findViewById(R.id.searchView)).setText(text);
        idle(500);
    }

    private void openDetail(String name) throws Exception {
        // Every row whose name matches is clicked, not just the first. A name with no match clicks
        // nothing, and the wait below then fails.
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            if (((Contact) list().getAdapter().getItem(i)).getDisplayName().equals(name))
                list().performItemClick(list().getAdapter().getView(i, null, list()), i, i);
        waitUntil("the detail sheet", () -> sheetNumbers() != null && sheetNumbers().getChildCount() > 0);
    }

    private RecyclerView sheetNumbers() {
        ContactDetailFragment sheet = detail();
        // Returns null until both the sheet fragment and its dialog exist, which is why
        // openDetail's wait checks for null before counting rows.
        return sheet == null || sheet.getDialog() == null ? null : sheet.getDialog().findViewById(R.id.contactdetail_recycler);
    }

    private ContactDetailFragment detail() {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ContactDetailFragment)
                return (ContactDetailFragment) f;
        return null;
    }

    @Test
    public void browseWithLetterSectionsAndFastScroll() throws Exception {
        assertEquals("Anna Field;Ben Ridge;Carla Ost;Dan Vo;", shownNames());
        assertEquals(View.GONE, activity.findViewById(R.id.contactlist_progressview).getVisibility());
        waitUntil("the letter sections", () -> ((SectionIndexer) list().getAdapter()).getSections().length == 4);
        // Sections are mapped through String.valueOf, so the comparison works whatever type the
        // adapter returns for each letter.
        assertEquals("[A, B, C, D]", Arrays.toString(Arrays.stream(((SectionIndexer) list().getAdapter()).getSections()).map(String::valueOf).toArray()));
        // Section 2 is C, and Carla Ost is the third name shown, so the section starts at position
        // 2.
        assertEquals(2, ((SectionIndexer) list().getAdapter()).getPositionForSection(2));
        assertTrue(list().isFastScrollEnabled());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        search("rid");
        waitUntil("one match", () -> shownNames().equals("Ben Ridge;"));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        search("zz");
        waitUntil("no match", () -> list().getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvContactListMessage).getVisibility());
        assertEquals("No contacts found", ((TextView) activity.findViewById(R.id.tvContactListMessage)).getText().toString());
    }

    @Test
    public void detailSheetMessagesANumber() throws Exception {
        openDetail("Ben Ridge");
        assertEquals(BEN, ((TextView) sheetNumbers().getChildAt(0).findViewById(R.id.phone_number)).getText().toString());
        sheetNumbers().getChildAt(0).findViewById(R.id.ibContactDetailsMessage).performClick();
        idle(500);
        waitUntil("Ben's conversation", () -> {
            Toolbar toolbar = activity.findViewById(R.id.messagingConversationListToolbar);
            return toolbar != null && "Ben Ridge".equals(String.valueOf(toolbar.getTitle()));
        });
        // Messaging a number is expected to switch to tab 1 and open the conversation titled with
        // the contact's name.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void detailSheetCallsANumber() throws Exception {
        openDetail("Anna Field");
        sheetNumbers().getChildAt(0).findViewById(R.id.ibContactDetailsCall).performClick();
        idle(500);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(garradex.cioffi.call.CallActivity.class.getName(), call.getComponent().getClassName());
        // The call reaches CallActivity with Anna's number from CONTACTS under extra_phone_no.
        assertEquals(ANNA, call.getStringExtra("extra_phone_no"));
    }

    @Test
    public void detailSheetEditsAndStarsTheContact() throws Exception {
        openDetail("Carla Ost");
        View sheet = detail().getDialog().getWindow().getDecorView();
        // the name is drawn in the header below its toolbar
        assertEquals("Carla Ost", ((CollapsingToolbarLayout) sheet.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals(0, sheet.findViewById(R.id.bottomsheet_toolbar).getTop());
        sheet.findViewById(R.id.contact_detail_edit).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // key3 is the lookup key that install() wrote for id 3, which is Carla, the third pair in
        // CONTACTS.
        assertTrue(edit.getData().toString().startsWith("content://com.android.contacts/contacts/lookup/key3"));

        // The favourite button toggles: one click stars contact 3 and a second click unstars it,
        // and each change is awaited through ContactUtils.
        assertFalse(ContactUtils.isContactFavorite(3));
        sheet.findViewById(R.id.contact_detail_favorite).performClick();
        waitUntil("Carla in the favourites", () -> ContactUtils.isContactFavorite(3));
        sheet.findViewById(R.id.contact_detail_favorite).performClick();
        waitUntil("Carla out of the favourites", () -> !ContactUtils.isContactFavorite(3));
    }
}
