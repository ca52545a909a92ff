package garradex.buslogic.contact;

/**
 * A cache class used to hold the current search term
 */
public class ContactListSearchCache
{
    /**
     * Starts empty. ContactRetrievalAsyncTask sets it only when a request misses the cache.
     */
    private static String cachedSearchTerm = "";



    public static String getCachedSearchTerm()
    {
        return cachedSearchTerm;
    }

    public static void setCachedSearchTerm(String cachedSearchTerm)
    {
        ContactListSearchCache.cachedSearchTerm = cachedSearchTerm;
    }
}
