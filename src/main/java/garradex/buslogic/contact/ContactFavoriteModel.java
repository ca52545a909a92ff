package garradex.buslogic.contact;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * RealmObject for saving contacts marked as favorite.
 */
public class ContactFavoriteModel extends RealmObject
{
    /**
     * Primary key, so that duplicate favorites are not possible
     */
    @PrimaryKey
    private long contactId;

    /**
     * The LOOKUP_KEY obtained from the Contacts Provider
     */
    private String contactLookupKey;

    /**
     * Index value used to sort the favorites
     */
    private long sortOrder;

    /**
     * Contact image URI, not persisted
     */
    @Ignore
    private String contactImageUri;

    /**
     * Display name, not persisted
     */
    @Ignore
    private String displayName;



    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public ContactFavoriteModel()
    {
        super();
    }

    public ContactFavoriteModel(String contactLookupKey, long sortOrder, long contactID, String contactImageUri, String displayName)
    {
        super();
        setContactLookupKey( contactLookupKey );
        setSortOrder( sortOrder );
        setContactId( contactID );
        this.contactImageUri = contactImageUri;
        this.displayName = displayName;
    }



    public String getContactLookupKey()
    {
        return contactLookupKey;
    }

    public void setContactLookupKey(String contactLookupKey)
    {
        this.contactLookupKey = contactLookupKey;
    }

    public long getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public long getContactId() {
        return contactId;
    }

    /**
     * Primary key. Realm does not allow changing it on a managed object, so set it only before the
     * object is stored.
     */
    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getContactImageUri() {
        return contactImageUri;
    }

    public void setContactImageUri(String contactImageUri) {
        this.contactImageUri = contactImageUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
