/*
 * Loads contacts off the main thread and reports them to EventBus listeners. doInBackground asks
 * ContactListCache whether the parameters differ from the last stored request. Only for a new
 * request does it record the search term in ContactListSearchCache, query the provider and store
 * the new list with its parameters; otherwise it hands back the cached list. onPostExecute wraps
 * whatever came back, possibly null, in a ContactRetrievalEvent.
 */
package garradex.buslogic.contact;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.ContactRetrievalEvent;
import garradex.buslogic.log.LogManager;

/**
 * AsyncTask for obtaining contacts from the Contacts Provider in the background.
 * The result is posted to EventBus as a ContactRetrievalEvent.
 */
public class ContactRetrievalAsyncTask extends AsyncTask<ContactRetrievalParams, Void, ArrayList<Contact>>
{
    private static final String TAG = ContactRetrievalAsyncTask.class.getSimpleName();


    /**
     * Obtains the list of Contacts and returns them as a list
     * @param params
     * @return
     */
    @Override
    protected ArrayList<Contact> doInBackground(ContactRetrievalParams... params)
    {
        LogManager.getInstance().log( Log.DEBUG, TAG, "doInBackground: checking if new request" );

        // A repeat of the cached parameters skips the provider query; ContactContentObserver
        // resets the cache on contact changes, which makes the next call new again.
        if(ContactListCache.isNewRequest( params[0] ))
        {
            LogManager.getInstance().log( Log.DEBUG, TAG, "doInBackground: NEW REQUEST, saving terms and args to cache" );

            ContactListSearchCache.setCachedSearchTerm( params[0].getSearchTerm() );

            Cursor cursor = params[0].getContentResolver().query( ContactUtils.CONTACTS_URI, params[0].getProjection(), params[0].getFilter(), params[0].getFilterArgs(), params[0].getSort() );
            // The params object becomes the cache key below; clearing the resolver keeps it from
            // being held there, and isNewRequest never compares it.
            params[0].setContentResolver( null );

            // Returning here leaves the cache untouched, so the same parameters still count as a
            // new request next time.
            if(cursor == null)
            {
                //no data found
                return null;
            }


            //copy cursor into list with object type

            ArrayList<Contact> contactList = new ArrayList<>();

            while(cursor.moveToNext())
            {
                Contact contact = new Contact();

                // Column positions assume the projection lists the contact ID, display name and
                // lookup key first, in that order.
                contact.setContactId( cursor.getLong( 0 ) );
                contact.setDisplayName( cursor.getString( 1 ) );

                Uri lookupUri = ContactsContract.Contacts.getLookupUri( contact.getContactId(), cursor.getString( 2 ) );
                contact.setContactUri( lookupUri );
                contact.setContactLookupKey( cursor.getString( 2 ) );

                contactList.add(contact);
            }

            if ( !cursor.isClosed() )
            {
                cursor.close();
            }

            //save to cache
            ContactListCache.saveContactList( contactList, params[0] );

            return contactList;
        }




        //get data from cache

        LogManager.getInstance().log( Log.DEBUG, TAG, "doInBackground: Repeat request, returning cached list" );

        return ContactListCache.getSavedContactList();
    }



    @Override
    protected void onPostExecute(ArrayList<Contact> contactList)
    {
        LogManager.getInstance().log( Log.DEBUG, TAG, "onPostExecute: posting ContactRetrievalEvent" );

        EventBus.getDefault().post( new ContactRetrievalEvent( contactList ) );
    }
}
