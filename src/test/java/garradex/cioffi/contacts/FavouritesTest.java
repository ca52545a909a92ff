/*
 * Runs the favourites page of the contacts tab. launch() starts the app with ContactsTest's
 * contacts, rewrites the favourites store, opens the page and waits for Ben, Anna, Carla. The
 * tests then call the RecyclerView's ItemTouchHelper callback directly, using onMove, clearView
 * and onSwiped as a drag or swipe would. They compare what the page shows, through names(), with
 * what the store holds, through storedOrder().
 */
package garradex.cioffi.contacts;

import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import garradex.buslogic.contact.ContactFavoriteDataAccess;
import garradex.buslogic.contact.ContactFavoriteModel;
import garradex.buslogic.contact.ContactUtils;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;
import garradex.cioffi.messaging.ConversationListTest;

import static garradex.cioffi.messaging.ConversationListTest.idle;
import static garradex.cioffi.messaging.ConversationListTest.waitUntil;
import static org.junit.Assert.assertEquals;

/** The favourites page, kept in the Realm stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavouritesTest {
    private CioffiStart start;
    private CioffiActivity activity;

    @Before
    public void launch() throws Exception {
        start = ContactsTest.launchWithContacts(ContactsTest.CONTACTS);
        activity = start.activity();
        // the user starred Ben, Anna and Carla, in that order, earlier (the store outlives the app)
        for (long id = 1; id <= 4; id++)
            ContactUtils.removeContactFromFavorites(id, false);
        // The removal loop above empties ids 1 to 4 whatever a previous test left; adding ids 1 to
        // 3 here should list Ben, Anna, Carla.
        for (long id = 1; id <= 3; id++)
            ContactUtils.addContactToFavorites(id, id, true);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        idle(500);
        ((TabLayout) activity.findViewById(R.id.contactTabs)).getTabAt(1).select();
        idle(500);
        waitUntil("the favourites", () -> names().equals("Ben Ridge;Anna Field;Carla Ost;"));
    }

    @After
    public void stop() throws Exception {
        ConversationListTest.stop(start);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.favContactRecyclerView);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        RecyclerView list = list();
        // Reads only the rows the RecyclerView has as child views, and returns an empty string
        // while the list view does not exist yet.
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.favContactName)).getText()).append(';');
        return names.toString();
    }

    private String storedOrder() {
        List<ContactFavoriteModel> favourites = ContactFavoriteDataAccess.getAllFavorites();
        // Sorting by sort order and joining the contact ids gives strings such as 123 for Ben,
        // Anna, Carla; after Ben is dragged to the bottom it reads 231.
        favourites.sort((a, b) -> Long.compare(a.getSortOrder(), b.getSortOrder()));
        StringBuilder ids = new StringBuilder();
        for (ContactFavoriteModel f : favourites)
            ids.append(f.getContactId());
        return ids.toString();
    }

    @Test
    public void dragReordersTheFavourites() throws Exception {
        ItemTouchHelper.Callback drag = ConversationListTest.swipeCallback(list());
        // Ben dragged from the top to the bottom, past Anna, then past Carla
        RecyclerView.ViewHolder ben = list().getChildViewHolder(list().getChildAt(0));
        drag.onMove(list(), ben, list().getChildViewHolder(list().getChildAt(1)));
        idle(100);
        drag.onMove(list(), ben, list().getChildViewHolder(list().getChildAt(2)));
        // clearView ends the drag, as releasing the finger would, before the stored order is
        // checked.
        drag.clearView(list(), ben);
        idle(500);

        waitUntil("the new order stored", () -> storedOrder().equals("231"));
        assertEquals("Anna Field;Carla Ost;Ben Ridge;", names());

        // Ben swiped away and back with Undo keeps his new place, also after the page is reopened
        ConversationListTest.swipeCallback(list()).onSwiped(list().getChildViewHolder(list().getChildAt(2)), ItemTouchHelper.LEFT);
        idle(500);
        // Ben is now at row index 2, and that row was swiped left above, so the store is expected
        // to hold only 23.
        waitUntil("Ben out of the store", () -> storedOrder().equals("23"));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Undo is the snackbar's action. Only the count of stored favourites is awaited here, and
        // the distinct check below requires each of the three to keep its own sort order.
        waitUntil("Ben back in the store", () -> storedOrder().length() == 3);
        assertEquals(3, ContactFavoriteDataAccess.getAllFavorites().stream().map(ContactFavoriteModel::getSortOrder).distinct().count());
        ((TabLayout) activity.findViewById(R.id.contactTabs)).getTabAt(0).select();
        // Leaving the page for tab 0 and coming back checks that the dragged order still shows
        // after a reload.
        idle(500);
        ((TabLayout) activity.findViewById(R.id.contactTabs)).getTabAt(1).select();
        waitUntil("the dragged order", () -> names().equals("Anna Field;Carla Ost;Ben Ridge;"));
    }

    @Test
    public void swipeRemovesAFavourite() throws Exception {
        RecyclerView.ViewHolder anna = list().getChildViewHolder(list().getChildAt(1));
        ConversationListTest.swipeCallback(list()).onSwiped(anna, ItemTouchHelper.LEFT);

        // Swiping Anna at row 1 leaves Ben and Carla in their order on screen and ids 1 and 3 in
        // the store.
        waitUntil("Anna gone", () -> names().equals("Ben Ridge;Carla Ost;"));
        waitUntil("Anna out of the store", () -> storedOrder().equals("13"));
    }
}
