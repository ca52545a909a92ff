/*
 * Bundles the arguments for a ContentResolver.query call on contacts together with the user's
 * search term, and doubles as the key ContactListCache compares to detect repeat requests. Arrays
 * are cloned on the way in and out, so a caller editing its own array cannot silently change a
 * request already stored in the cache.
 */
package garradex.buslogic.contact;

import android.content.ContentResolver;

/**
 * A DTO class to hold all of the data necessary to create a unique request for a contact via ContentResolver.query
 */
public class ContactRetrievalParams
{
    /**
     * ContactRetrievalAsyncTask clears this after querying, and it takes no part in the cache
     * comparison.
     */
    private ContentResolver contentResolver;

    private String[] projection;

    private String filter;

    private String[] filterArgs;

    private String sort;

    private String searchTerm;



    /**
     * selection, selectionArgs and sortOrder follow the query argument names and are stored as
     * filter, filterArgs and sort.
     */
    public ContactRetrievalParams(ContentResolver contentResolver, String[] projection, String selection, String[] selectionArgs, String sortOrder, String searchTerm)
    {
        this.contentResolver = contentResolver;
        this.projection = (projection == null ? null : projection.clone());
        this.filter = selection;
        this.filterArgs = (selectionArgs == null ? null : selectionArgs.clone());
        this.sort = sortOrder;
        this.searchTerm = searchTerm;
    }



    public ContentResolver getContentResolver()
    {
        return this.contentResolver;
    }
    public void setContentResolver(ContentResolver contentResolver)
    {
        this.contentResolver = contentResolver;
    }

    public String[] getProjection()
    {
        return (this.projection == null ? null : this.projection.clone());
    }
    public void setProjection(String[] projection)
    {
        this.projection = (projection == null ? null : projection.clone());
    }

    public String getFilter()
    {
        return this.filter;
    }
    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    public String[] getFilterArgs()
    {
        return (this.filterArgs == null ? null : this.filterArgs.clone());
    }
    public void setFilterArgs(String[] filterArgs)
    {
        this.filterArgs = (filterArgs == null ? null : filterArgs.clone());
    }

    public String getSort()
    {
        return this.sort;
    }
    public void setSort(String sort)
    {
        this.sort = sort;
    }

    public String getSearchTerm()
    {
        return this.searchTerm;
    }
}
