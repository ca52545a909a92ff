package garradex.buslogic.contact;

import android.net.Uri;

/**
 * Model to hold details of a contact obtained from Android Contacts.
 */
public class Contact
{
    /**
     * Display name of the contact
     */
    private String displayName;

    /**
     * Android Contacts lookup URI
     */
    private Uri contactUri;

    /**
     * Android Contacts _ID
     */
    private long contactId;

    /**
     * Android Contacts ContactsContract.Contacts.LOOKUP_KEY
     */
    private String contactLookupKey;

    /** URI to be used for contact images */
    private Uri thumb;




    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Lookup URI built from the contact ID and lookup key, so it can still find the contact if its
     * _ID changes.
     */
    public Uri getContactUri() {
        return contactUri;
    }
    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;
    }

    public long getContactId() {
        return contactId;
    }
    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getContactLookupKey() {
        return contactLookupKey;
    }
    public void setContactLookupKey(String contactLookupKey) {
        this.contactLookupKey = contactLookupKey;
    }


    /**
     * Kept apart from contactUri. ContactRetrievalAsyncTask never sets it, so callers must handle
     * a null thumb.
     */
    public void setContactThumbUri(Uri thumb) {
        this.thumb = thumb;
    }

    public Uri getContactThumbUri() {
        return this.thumb;
    }
}
