package garradex.buslogic.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import garradex.buslogic.events.ContactFavoriteEvent;
import garradex.buslogic.message.MessageManager;

/** Contact favourites through ContactFavoriteDataAccess; its writes are asynchronous. */
@RunWith(RobolectricTestRunner.class)
public class ContactFavoritesTest {

    private int refreshEvents;
    private Thread refreshThread;

    @Subscribe
    public void onFavoritesChanged(ContactFavoriteEvent event) {
        refreshEvents++;
        refreshThread = Thread.currentThread();
    }

    @Before
    public void setUp() {
        MessageManager.configureDatabaseProvider(RuntimeEnvironment.getApplication());
        List<ContactFavoriteModel> left = ContactFavoriteDataAccess.getAllFavorites();
        if (left != null) {
            for (ContactFavoriteModel favorite : left) {
                ContactFavoriteDataAccess.removeContactFromFavoritesBackground(favorite.getContactId());
            }
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Runs the main looper until the condition holds (the write itself runs on another thread). */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting until " + what);
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Adds as the app does (next sort order) and waits for the refresh event. */
    private void add(long contactId) throws InterruptedException {
        int before = refreshEvents;
        ContactFavoriteDataAccess.addContactToFavorites(contactId, true);
        waitUntil("favourite " + contactId + " is added", () -> refreshEvents == before + 1);
    }

    /** contactId -> sortOrder of the stored favourites. */
    private static Map<Long, Long> sortOrders() {
        Map<Long, Long> orders = new TreeMap<>();
        List<ContactFavoriteModel> all = ContactFavoriteDataAccess.getAllFavorites();
        if (all != null) {
            for (ContactFavoriteModel favorite : all) {
                orders.put(favorite.getContactId(), favorite.getSortOrder());
            }
        }
        return orders;
    }

    private static Map<Long, Long> orders(long... idThenOrder) {
        Map<Long, Long> orders = new TreeMap<>();
        for (int i = 0; i < idThenOrder.length; i += 2) {
            orders.put(idThenOrder[i], idThenOrder[i + 1]);
        }
        return orders;
    }

    @Test
    public void addedContactsBecomeFavoritesInTurn() throws InterruptedException {
        assertNull("no favourites yet", ContactFavoriteDataAccess.getAllFavorites());

        add(10);
        add(20);

        assertEquals(orders(10, 0, 20, 1), sortOrders());
        assertTrue(ContactFavoriteDataAccess.isContactFavorite(10));
        assertFalse(ContactFavoriteDataAccess.isContactFavorite(99));
        assertEquals("the refresh event comes on the caller's looper thread", Looper.getMainLooper().getThread(), refreshThread);
    }

    @Test
    public void movingAFavoriteSwapsTheTwoSortOrders() throws InterruptedException {
        add(10);
        add(20);
        add(30);

        ContactFavoriteDataAccess.updatePositionsForMove(10, 30);

        waitUntil("the move is saved", () -> sortOrders().equals(orders(10, 2, 20, 1, 30, 0)));
    }

    @Test
    public void removedContactsAreNoLongerFavorites() throws InterruptedException {
        add(10);
        add(20);
        add(30);

        int before = refreshEvents;
        ContactFavoriteDataAccess.removeContactFromFavorites(20, true);
        waitUntil("favourite 20 is removed", () -> refreshEvents == before + 1);
        ContactFavoriteDataAccess.removeContactFromFavoritesBackground(30);

        assertEquals(orders(10, 0), sortOrders());
        assertFalse(ContactFavoriteDataAccess.isContactFavorite(20));
        assertFalse(ContactFavoriteDataAccess.isContactFavorite(30));
    }
}
