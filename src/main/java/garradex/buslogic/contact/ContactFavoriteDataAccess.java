package garradex.buslogic.contact;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.ContactFavoriteEvent;
import garradex.buslogic.log.LogManager;

/**
 * A class containing data access methods for Contact Favorites
 */
public class ContactFavoriteDataAccess
{
    private static final String TAG = ContactFavoriteDataAccess.class.getSimpleName();

    private static final String CONTACT_ID_FIELD = "contactId";



    /**
     * Used to add a contact to favorites, so that you only need to specify the contact ID, and nothing more.
     * Internally this method will determine the next available sort order value and use that.
     * @param contactId Required
     * @param causeDataRefresh Required - Should normally be TRUE unless you need to do it in background
     */
    public static void addContactToFavorites(final long contactId, boolean causeDataRefresh)
    {
        LogManager.getInstance().log( Log.DEBUG, TAG, "addContactToFavorites: " + contactId );

        // Opened only to read the current maximum and closed before the insert, which opens its
        // own instance.
        Realm realm = Realm.getDefaultInstance();

        // Default used for an empty table and when the max query throws. Example: existing sort
        // orders 0, 1, 4 give max 4, so the new favorite gets 5. Gaps left by removals are not
        // reused.
        long maxSortOrder = 0;

        try
        {
             //Normally we want to get the max sort order value from the DB and add 1 to that to be the new value
            Number currentMaxValue = realm.where( ContactFavoriteModel.class ).max( "sortOrder" );

            // max() returns null when there are no favorites yet.
            if(currentMaxValue == null)
            {
                //we have no data yet, so we're going to use 0 for this first one
                maxSortOrder = 0;
            }
            else
            {
                //we already have other items with sort order values, so we're going to put this new item last
                maxSortOrder = (currentMaxValue.longValue() + 1);
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            //fall back to a sort order of 0
            LogManager.getInstance().log( Log.WARN, TAG, "Index out of bounds when obtaining max sortOrder", e );
        }
        finally
        {
            if ( realm != null && !realm.isClosed())
            {
                realm.close();
            }
        }

        addContactToFavorites( contactId, maxSortOrder, causeDataRefresh );
    }



    /**
     * Adds a new favorite contact.
     * @param contactId
     * @param sortOrderValueToUse
     * @param causeDataRefresh Should normally be TRUE unless doing it in background
     */
    public static void addContactToFavorites(final long contactId, final long sortOrderValueToUse, final boolean causeDataRefresh)
    {
        LogManager.getInstance().log( Log.DEBUG, TAG, "addContactToFavorites: " + contactId + ", sortOrder: " + sortOrderValueToUse );

        // Owned by the calling thread and closed in whichever of onSuccess or onError runs. The
        // transaction body gets its own Realm on a background thread. Async transactions need a
        // Looper thread to deliver these callbacks.
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync( new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                ContactFavoriteModel contactFavoriteModel = new ContactFavoriteModel();
                contactFavoriteModel.setContactId( contactId );
                contactFavoriteModel.setSortOrder( sortOrderValueToUse );
                // contactId is the primary key, so adding an existing favorite replaces its row
                // and sort order instead of duplicating it. contactLookupKey is not set here, so
                // the update also writes null over any stored key.
                realm.copyToRealmOrUpdate( contactFavoriteModel );
            }
        },
        new Realm.Transaction.OnSuccess()
        {
            @Override
            public void onSuccess()
            {
                if ( realm != null && !realm.isClosed())
                {
                    realm.close();
                }

                // Subscribers are told only after the write has committed.
                if( causeDataRefresh )
                {
                    EventBus.getDefault().post( new ContactFavoriteEvent() );
                }
            }
        },
        new Realm.Transaction.OnError()
        {
            @Override
            public void onError(Throwable error)
            {
                if ( realm != null && !realm.isClosed())
                {
                    realm.close();
                }

                // A failure is only logged. No event is posted and the caller is not told.
                LogManager.getInstance().log( Log.WARN, TAG, "addContactToFavorites: " + contactId, error );
            }
        });
    }



    /**
     * Removes the specified contact from favorites synchronously on the calling thread.
     * @param contactIdToBeRemoved
     */
    public static void removeContactFromFavoritesBackground(final long contactIdToBeRemoved)
    {
        // Blocks the calling thread in a synchronous transaction and posts no event. Unlike the
        // async variants, it may run on a thread without a Looper.
        LogManager.getInstance().log( Log.DEBUG, TAG, "removeContactFromFavorites: " + contactIdToBeRemoved );

        Realm realm = Realm.getDefaultInstance();

        try
        {
            realm.executeTransaction( new Realm.Transaction()
            {
                @Override
                public void execute(Realm realm)
                {
                    ContactFavoriteModel contactFavoriteModelToBeDeleted = realm.where( ContactFavoriteModel.class )
                            .equalTo( CONTACT_ID_FIELD, contactIdToBeRemoved )
                            .findFirst();

                    if(contactFavoriteModelToBeDeleted != null)
                    {
                        contactFavoriteModelToBeDeleted.deleteFromRealm();
                    }
                }
            });
        }
        finally
        {
            if ( realm != null && !realm.isClosed())
            {
                realm.close();
            }
        }
    }



    /**
     * Removes the specified contact from favorites
     * @param contactIdToBeRemoved
     * @param causeDataRefresh Should normally be TRUE unless doing it in background
     */
    public static void removeContactFromFavorites(final long contactIdToBeRemoved, final boolean causeDataRefresh)
    {
        LogManager.getInstance().log( Log.DEBUG, TAG, "removeContactFromFavorites: " + contactIdToBeRemoved );

        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync( new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                // findAll makes a missing favorite a no-op. Because contactId is the primary key,
                // at most one row matches.
                RealmResults<ContactFavoriteModel> contactFavoriteModelToBeDeleted = realm.where( ContactFavoriteModel.class )
                        .equalTo( CONTACT_ID_FIELD, contactIdToBeRemoved )
                        .findAll();

                if(contactFavoriteModelToBeDeleted != null && contactFavoriteModelToBeDeleted.size() > 0)
                {
                    for(int i = 0; i < contactFavoriteModelToBeDeleted.size(); i++)
                    {
                        contactFavoriteModelToBeDeleted.get(i).deleteFromRealm();
                    }
                }
            }
        },
        new Realm.Transaction.OnSuccess()
        {
            @Override
            public void onSuccess()
            {
                if ( realm != null && !realm.isClosed())
                {
                    realm.close();
                }

                if(causeDataRefresh)
                {
                    EventBus.getDefault().post( new ContactFavoriteEvent() );
                }
            }
        },
        new Realm.Transaction.OnError()
        {
            @Override
            public void onError(Throwable error)
            {
                if ( realm != null && !realm.isClosed())
                {
                    realm.close();
                }

                // A failure is only logged. No event is posted.
                LogManager.getInstance().log( Log.WARN, TAG, "removeContactFromFavorites: " + contactIdToBeRemoved, error );
            }
        });
    }



    /**
     * Gets all favorites saved in the app
     * @return null if no favorites exist. If any do exist, then their ordering should be based on the sortOrder value
     */
    public static List<ContactFavoriteModel> getAllFavorites()
    {
        // Returns null, not an empty list, when there are no favorites. The list is not sorted
        // here; callers must order it by sortOrder.
        LogManager.getInstance().log( Log.DEBUG, TAG, "getAllFavorites" );

        //the results are copied to an unmanaged list so they stay usable after the Realm is closed

        Realm realm = Realm.getDefaultInstance();

        try
        {
            RealmResults<ContactFavoriteModel> favoritesRealmResults = realm.where( ContactFavoriteModel.class ).findAll();

            if(favoritesRealmResults != null && favoritesRealmResults.size() > 0)
            {
                // The copies are unmanaged, so edits to them are not saved.
                return realm.copyFromRealm( favoritesRealmResults );
            }

            return null;
        }
        finally
        {
            if ( realm != null && !realm.isClosed())
            {
                realm.close();
            }
        }
    }



    /**
     * A helper method used to determine if a given contact is already in the favorites
     * @param contactIdToBeQueried
     * @return true if contact is a favorite, false if not
     */
    public static boolean isContactFavorite(final long contactIdToBeQueried)
    {
        Realm realm = Realm.getDefaultInstance();

        try
        {
            ContactFavoriteModel contactFavoriteModel = realm.where( ContactFavoriteModel.class )
                .equalTo( CONTACT_ID_FIELD, contactIdToBeQueried )
                .findFirst();

            if(contactFavoriteModel == null)
            {
                return false;
            }

            LogManager.getInstance().log( Log.DEBUG, TAG, "isContactFavorite: " + contactIdToBeQueried + ", result: " + contactFavoriteModel.isValid() );

            // Evaluated before the finally block closes the Realm. On a managed object, isValid()
            // after close would be false.
            return contactFavoriteModel.isValid();
        }
        finally
        {
            if ( realm != null && !realm.isClosed())
            {
                realm.close();
            }
        }
    }



    /**
     * Swaps the sort order values of the two given favorites
     * @param contactIdToMove
     * @param contactIdTarget
     */
    public static void updatePositionsForMove(final long contactIdToMove, final long contactIdTarget)
    {
        // Swaps rather than shifts. Example: with sort orders A=0, B=1, C=2, D=3, moving A onto D
        // gives A=3 and D=0, while B and C keep 1 and 2. If either contact is not a favorite,
        // nothing changes. No event is posted.
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync( new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                ContactFavoriteModel contactFavoriteModelToMove = realm.where( ContactFavoriteModel.class )
                        .equalTo( CONTACT_ID_FIELD, contactIdToMove )
                        .findFirst();

                ContactFavoriteModel contactFavoriteModelTarget = realm.where( ContactFavoriteModel.class )
                        .equalTo( CONTACT_ID_FIELD, contactIdTarget )
                        .findFirst();

                if(contactFavoriteModelToMove != null && contactFavoriteModelToMove.isValid() && contactFavoriteModelTarget != null && contactFavoriteModelTarget.isValid())
                {
                    //we only make the change if both objects are valid

                    LogManager.getInstance().log( Log.VERBOSE, TAG, "updateFavoritePositionsForMove, from: " + contactFavoriteModelToMove.getSortOrder() + ", to: " + contactFavoriteModelTarget.getSortOrder() );

                    // Saved because the next line overwrites the moved item's value.
                    long oldValue = contactFavoriteModelToMove.getSortOrder();

                    contactFavoriteModelToMove.setSortOrder( contactFavoriteModelTarget.getSortOrder() );

                    contactFavoriteModelTarget.setSortOrder( oldValue );
                }
            }
        },
        new Realm.Transaction.OnSuccess()
        {
            @Override
            public void onSuccess()
            {
                if ( realm != null && !realm.isClosed())
                {
                    realm.close();
                }
            }
        },
        new Realm.Transaction.OnError()
        {
            @Override
            public void onError(Throwable error)
            {
                if ( realm != null && !realm.isClosed())
                {
                    realm.close();
                }
            }
        });
    }
}
