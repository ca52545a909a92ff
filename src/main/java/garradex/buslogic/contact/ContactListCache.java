package garradex.buslogic.contact;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import garradex.buslogic.log.LogManager;

/**
 * Contains cached data relevant to obtaining a unique list of contacts to display i.e. only triggers the _actual_ operation
 * of reading from the Android provider if the request to do so is actually NEW and is not a repeat
 */
public class ContactListCache
{
    private static final String TAG = ContactListCache.class.getSimpleName();

    /**
     * Contains the list to be returned
     */
    private static ArrayList<Contact> cachedContactList;

    /**
     * Contains the request parameters used to obtain the contact list
     */
    private static ContactRetrievalParams cacheParams;





    /**
     * Stores the list object itself, not a copy. resetCaches clears that same list, so a holder of
     * a returned list sees it emptied.
     */
    public static synchronized void saveContactList(ArrayList<Contact> contactList, ContactRetrievalParams params)
    {
        LogManager.getInstance().log( Log.DEBUG, TAG, "saveContactList: saving to params and list to cache" );
        cachedContactList = contactList;
        cacheParams = params;
    }



    public static synchronized ArrayList<Contact> getSavedContactList()
    {
        return cachedContactList;
    }



    /**
     * Checks if the request is a NEW request, i.e. differs from the cached request parameters.
     * @param params
     * @return true if the request is new
     */
    public static synchronized boolean isNewRequest(ContactRetrievalParams params)
    {
        // With no cached request (first call or after resetCaches), every request counts as new.
        if(params == null || cacheParams == null)
        {
            return true;
        }

        // The filter and search term are compared by calling equals() on the new request's values,
        // so those must not be null.
        if(!params.getFilter().equals(cacheParams.getFilter()))
        {
            return true;
        }


        // Two null filterArgs count as equal. One null and one non-null count as different.
        if(params.getFilterArgs() != null && cacheParams.getFilterArgs() != null)
        {
            if(!Arrays.equals(params.getFilterArgs(), cacheParams.getFilterArgs()))
            {
                return true;
            }
        }
        else if (params.getFilterArgs() == null && cacheParams.getFilterArgs() != null)
        {
            return true;
        }
        else if (params.getFilterArgs() != null && cacheParams.getFilterArgs() == null)
        {
            return true;
        }


        if(!params.getSearchTerm().equals(cacheParams.getSearchTerm()))
        {
            return true;
        }

        // Element by element, so order matters. Example: {_id, name} against {name, _id} is a new
        // request.
        if(!Arrays.equals(params.getProjection(), cacheParams.getProjection()))
        {
            return true;
        }


        if(params.getSort() != null && cacheParams.getSort() != null)
        {
            if(!params.getSort().equals(cacheParams.getSort()))
            {
                return true;
            }
        }
        else if (params.getSort() == null && cacheParams.getSort() != null)
        {
            return true;
        }
        else if (params.getSort() != null && cacheParams.getSort() == null)
        {
            return true;
        }


        //nothing failed the comparisons, so this is not a new request

        return false;
    }




    /**
     * Invoked by ContactContentObserver when contacts change
     */
    public static synchronized void resetCaches() {
        if(cachedContactList != null) {
            // Also empties the list already passed out in a ContactRetrievalEvent.
            cachedContactList.clear();
            cachedContactList = null;
        }

        cacheParams = null;
    }
}
