/*
 * Static helpers over the Android contacts provider. They query contacts and phone numbers, build
 * contact and photo URIs, decode contact photos into bitmaps, and merge the app's stored favorites
 * with live contact rows. The query methods run on the caller's thread and close their cursors
 * before returning. getContacts and loadContactImageIntoView only package their arguments and
 * start async tasks. The column-index constants must stay in step with the projection arrays they
 * index, so reordering a projection breaks every reader. A single static timestamp, set at class
 * load and reset through updateContactLastUpdateTime, is shared by every caller.
 */
package garradex.buslogic.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class ContactUtils {

    public static String contactPickerPhoneResult;

    private static final String TAG = ContactUtils.class.getSimpleName();

    /**
     * Caps the ids put into one IN query, so each favorites query binds at most 100 parameters;
     * getFavoritesArray walks its list in slices of this size.
     */
    private static final int MAX_FAVORITE_CONTACTS_TO_QUERY = 100;

    public static final Uri CONTACTS_URI = Contacts.CONTENT_URI;

    /**
     * Selection clause that keeps only contacts with at least one phone number; it takes no
     * selection arguments.
     */
    public static final String CONTACTS_FILTER_HAS_PHONENUMBER = Contacts.HAS_PHONE_NUMBER + "='1'";

    public static final String CONTACTS_SORT_DISPLAYNAME = Contacts.DISPLAY_NAME + " ASC";

    /**
     * Single-placeholder LIKE selection on the display name; the bound argument must carry any %
     * wildcards itself, e.g. "Ann%" matches names starting with Ann.
     */
    public static final String CONTACT_FILTER_SELECTION = ContactsContract.Contacts.DISPLAY_NAME
            + " LIKE ?";

    /**
     * Positions of _ID, DISPLAY_NAME and LOOKUP_KEY in both getContactsProjection and
     * CONTACTS_WITH_IMAGE_PROJECTION; these must follow the order of those arrays.
     */
    public static final int CONTACTS_PROJECTION_ID_COLUMN_INDEX = 0;

    public static final int CONTACTS_PROJECTION_DISPLAY_NAME_COLUMN_INDEX = 1;

    public static final int CONTACTS_PROJECTION_LOOKUP_KEY_COLUMN_INDEX = 2;

    /**
     * PHOTO_URI sits at index 3 only in CONTACTS_WITH_IMAGE_PROJECTION, so this index must not be
     * read from a cursor built with the three-column projection.
     */
    private static final int CONTACTS_PROJECTION_PHOTO_URI_COLUMN_INDEX = 3;

    /**
     * Process-wide timestamp in milliseconds, first taken when the class loads and replaced by
     * updateContactLastUpdateTime; callers read it through getContactLastUpdateTime.
     */
    private static long lastContactUpdateTime = System.currentTimeMillis();

    private static final String CONTACTS_DISPLAY_NAME = Contacts.DISPLAY_NAME;

    private static final String CONTACTS_PHONE_NUMBER = Phone.NUMBER;

    /**
     * Indexes into getContactsPhoneNumberProjection, which lists number, type and label in that
     * order.
     */
    private static final int CONTACTSPHONE_PROJECTION_PHONENUMBER_COLUMN_INDEX = 0;

    private static final int CONTACTSPHONE_PROJECTION_PHONETYPE_COLUMN_INDEX = 1;

    private static final int CONTACTSPHONE_PROJECTION_PHONELABEL_COLUMN_INDEX = 2;

    /**
     * Projection for the batched favorites query; its first three columns line up with
     * getContactsProjection so the shared index constants apply to both.
     */
    private static final String[] CONTACTS_WITH_IMAGE_PROJECTION = {
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.LOOKUP_KEY,
            Contacts.PHOTO_URI
    };

    /**
     * Wraps the query arguments and the tag in one params object and starts a new
     * ContactRetrievalAsyncTask with it; this method returns nothing itself.
     */
    public static void getContacts(ContentResolver resolver, String[] projection, String selection,
            String[] selectionArgs, String orderBy, String tag) {
        ContactRetrievalParams params = new ContactRetrievalParams(resolver, projection, selection,
                selectionArgs, orderBy, tag);
        new ContactRetrievalAsyncTask().execute(params);
    }

    /**
     * Maps contacts to their display names in list order; a null list yields an empty array, and a
     * null display name is copied through as null.
     */
    public static String[] generateContactNames(List<Contact> contacts) {
        List<String> contactNames = new ArrayList<>();
        if (contacts != null) {
            for (Contact contact : contacts) {
                contactNames.add(contact.getDisplayName());
            }
        }
        return contactNames.toArray(new String[contactNames.size()]);
    }

    /**
     * Reads every phone row whose CONTACT_ID equals the given id, ordered by sortOrder, and
     * returns number and label pairs; a null context gives an empty list without querying.
     */
    public static ArrayList<ContactPhoneNumber> getContactNumbersByLookupKey(Context context,
            String contactId, String sortOrder) {
        ArrayList<ContactPhoneNumber> phoneNumbers = new ArrayList<>();
        Cursor numberCursor = null;
        if (context != null) {
            try {

                numberCursor = context.getContentResolver().query(Phone.CONTENT_URI,
                        getContactsPhoneNumberProjection(), Phone.CONTACT_ID + " = ?",
                        new String[] {
                            contactId
                        }, sortOrder);

                if (numberCursor != null) {
                    while (numberCursor.moveToNext()) {

                        String phone = numberCursor
                                .getString(CONTACTSPHONE_PROJECTION_PHONENUMBER_COLUMN_INDEX);
                        String phoneTypeString = numberCursor
                                .getString(CONTACTSPHONE_PROJECTION_PHONETYPE_COLUMN_INDEX);

                        // The type column is read as a string and parsed; a missing type becomes
                        // 0, which is Phone.TYPE_CUSTOM.
                        int phoneType;
                        if (phoneTypeString != null) {
                            phoneType = Integer.parseInt(phoneTypeString);
                        } else {
                            phoneType = 0;
                        }

                        String phoneTypeLabel;

                        // Custom types (0) keep the user-entered LABEL column, while standard
                        // types get the localized label from the resources, with an empty string
                        // as fallback; e.g. type 2 yields the platform's mobile label.
                        if (phoneType == 0) {
                            phoneTypeLabel = numberCursor
                                    .getString(CONTACTSPHONE_PROJECTION_PHONELABEL_COLUMN_INDEX);
                        } else {
                            phoneTypeLabel = (String) Phone.getTypeLabel(
                                    context.getResources(), phoneType, "");
                        }

                        LogManager.getInstance().log(LogLevel.INFO, TAG, "Phone: " + phone);
                        LogManager.getInstance().log(LogLevel.INFO, TAG,
                                "PhoneTypeLabel: " + phoneTypeLabel);

                        phoneNumbers.add(new ContactPhoneNumber(phone, phoneTypeLabel));
                    }
                }
            } finally {
                // The cursor is closed even when the query or parsing throws; the exception itself
                // still reaches the caller.
                if (numberCursor != null && !numberCursor.isClosed()) {
                    numberCursor.close();
                }
            }
        }

        return phoneNumbers;
    }

    public static void launchSystemContactEditor(Context context, Uri rowLookupUri) {
        // Opens the system editor on the contact addressed by the given URI; the extra asks the
        // contacts app to finish after saving so control returns to the calling screen.
        Intent contactEditIntent = new Intent(Intent.ACTION_EDIT, rowLookupUri);
        contactEditIntent.putExtra("finishActivityOnSaveCompleted", true);
        context.startActivity(contactEditIntent);
    }

    /**
     * Reads one contact row by _ID and copies id, name, lookup key and lookup URI into a fresh
     * Contact; when no row matches, that empty Contact is still returned rather than null.
     */
    public static Contact getContactDetailsByContactId(ContentResolver resolver, String contactId) {
        Contact contact = new Contact();
        Cursor contactsCursor = null;

        try {
            contactsCursor = resolver.query(CONTACTS_URI, getContactsProjection(),
                    Contacts._ID + " = ?", new String[] {
                        contactId
                    }, null);

            if (contactsCursor != null && contactsCursor.moveToFirst()) {
                contact.setContactId(contactsCursor.getLong(CONTACTS_PROJECTION_ID_COLUMN_INDEX));
                contact.setDisplayName(contactsCursor
                        .getString(CONTACTS_PROJECTION_DISPLAY_NAME_COLUMN_INDEX));
                // The lookup URI pairs the id with the lookup key, so the contact can still be
                // resolved after its id changes.
                contact.setContactUri(Contacts.getLookupUri(contact.getContactId(),
                        contactsCursor.getString(CONTACTS_PROJECTION_LOOKUP_KEY_COLUMN_INDEX)));
                contact.setContactLookupKey(contactsCursor
                        .getString(CONTACTS_PROJECTION_LOOKUP_KEY_COLUMN_INDEX));
            }

        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }

        return contact;
    }

    /**
     * These favorite operations only forward their arguments unchanged to
     * ContactFavoriteDataAccess.
     */
    public static void addContactToFavorites(long contactId, boolean updateMDS) {
        ContactFavoriteDataAccess.addContactToFavorites(contactId, updateMDS);
    }

    public static void addContactToFavorites(long contactId, long sortOrder, boolean updateMDS) {
        ContactFavoriteDataAccess.addContactToFavorites(contactId, sortOrder, updateMDS);
    }

    public static void removeContactFromFavorites(long contactId, boolean updateMDS) {
        ContactFavoriteDataAccess.removeContactFromFavorites(contactId, updateMDS);
    }

    /**
     * Packs the context, image URI, target view and fallback drawable id into params and starts a
     * new ContactImageLoaderAsyncTask, which is what fills the view.
     */
    public static void loadContactImageIntoView(Context context, Uri imageURI,
            ImageView contactImageView,
            int defaultImage) {
        ContactImageLoaderParams params = new ContactImageLoaderParams(context, imageURI,
                contactImageView, defaultImage);
        new ContactImageLoaderAsyncTask().execute(params);
    }

    public static long getContactLastUpdateTime() {
        return lastContactUpdateTime;
    }

    public static void updateContactLastUpdateTime() {
        lastContactUpdateTime = System.currentTimeMillis();
    }

    public static boolean isContactFavorite(long contactId) {
        return ContactFavoriteDataAccess.isContactFavorite(contactId);
    }

    public static void updateFavoritePositionsForMove(long oldPosition, long newPosition) {
        ContactFavoriteDataAccess.updatePositionsForMove(oldPosition, newPosition);
    }

    /**
     * Builds one query of the form _id IN (?,?,...) with one placeholder and one bound id per
     * entry, e.g. ids 5 and 9 give "_id IN (?,?)" with args {"5","9"}. Returns null when the list
     * or context is null; the caller must close the cursor.
     */
    private static Cursor getSystemContactsByContactIDList(Context context,
            List<ContactFavoriteModel> contactList) {

        if (contactList != null) {

            String[] contactIds = new String[contactList.size()];

            for (int i = 0; i < contactList.size(); i++) {
                contactIds[i] = String.valueOf(contactList.get(i).getContactId());
            }

            String inIDQuestionMarks[] = new String[contactList.size()];

            Arrays.fill(inIDQuestionMarks, "?");

            if (context != null) {
                return context.getContentResolver().query(CONTACTS_URI,
                        CONTACTS_WITH_IMAGE_PROJECTION,
                        Contacts._ID
                                + " IN "
                                + "(" + TextUtils.join(",", inIDQuestionMarks)
                                + ")", contactIds, null);
            }
        }

        return null;
    }

    /**
     * Sorts the given list in place, ascending by sort order, and returns that same list; e.g.
     * sort orders 3, 1, 2 come back as 1, 2, 3.
     */
    private static List<ContactFavoriteModel> sortFavoriteContactsBySortOrder(
            List<ContactFavoriteModel> contactFavoriteList) {
        Collections.sort(
                contactFavoriteList,
                new Comparator<ContactFavoriteModel>() {
                    @Override
                    public int compare(ContactFavoriteModel contact1,
                            ContactFavoriteModel contact2) {
                        // Returns a positive integer if lhs is greater than rhs,
                        // 0 if the operands are equal, and a negative integer if lhs is less than
                        // rhs.
                        return (int) (contact1.getSortOrder() - contact2.getSortOrder());
                    }
                }
                );

        return contactFavoriteList;
    }


    /**
     * Loads all stored favorites, fills in name, photo URI and lookup key from the system
     * contacts, drops and deletes favorites that are no longer found, and returns the rest sorted.
     * With no stored favorites it returns null, not an empty list.
     */
    public static List<ContactFavoriteModel> getFavoritesArray(Context context) {

        List<ContactFavoriteModel> returnContactList = null;

        List<ContactFavoriteModel> favoriteContactList = ContactFavoriteDataAccess
                .getAllFavorites();

        if ((favoriteContactList != null) && (!favoriteContactList.isEmpty())) {

            // if the favoriteContactList size is larger than MAX_FAVORITE_CONTACTS_TO_QUERY
            // then we need to
            // chunk the list up into 100 contact blocks and perform the query to get the system
            // contacts for each of those 100 contacts individually by calling
            // getSystemContactsByContactIDList
            for (int i = 0; i < favoriteContactList.size(); i += MAX_FAVORITE_CONTACTS_TO_QUERY) {

                LogManager.getInstance().log(LogLevel.INFO, TAG,
                        "Processing " + i + " - " + (i + MAX_FAVORITE_CONTACTS_TO_QUERY));

                // Slice bounds: with 250 favorites the loop queries [0,100), [100,200) and
                // [200,250), with the end clamped to the list size.
                Cursor contactListCursor = getSystemContactsByContactIDList(
                        context,
                        favoriteContactList.subList(
                                i,
                                ((i + MAX_FAVORITE_CONTACTS_TO_QUERY) >= favoriteContactList.size()
                                        ? favoriteContactList.size()
                                        : (i + MAX_FAVORITE_CONTACTS_TO_QUERY))));

                // A null cursor comes back only when the context is null; the slice is then
                // skipped.
                if (contactListCursor != null) {
                    if (contactListCursor.getCount() != 0) {
                        contactListCursor.moveToFirst();
                        do {
                            // Each returned row is matched against the whole favorites list by
                            // contact id, not just the current slice, and the break stops at the
                            // first favorite with that id.
                            for (int j = 0; j < favoriteContactList.size(); j++) {
                                ContactFavoriteModel systemContact = favoriteContactList.get(j);
                                if (systemContact.getContactId() == contactListCursor
                                        .getLong(CONTACTS_PROJECTION_ID_COLUMN_INDEX)) {

                                    // since we found the contact in the system, its safe to use its
                                    // data

                                    systemContact.setContactImageUri(
                                            contactListCursor
                                                    .getString(
                                                            CONTACTS_PROJECTION_PHOTO_URI_COLUMN_INDEX)
                                    );
                                    systemContact.setDisplayName(
                                            contactListCursor
                                                    .getString(
                                                            CONTACTS_PROJECTION_DISPLAY_NAME_COLUMN_INDEX)
                                    );
                                    systemContact
                                            .setContactLookupKey(
                                                    contactListCursor
                                                            .getString(
                                                                    CONTACTS_PROJECTION_LOOKUP_KEY_COLUMN_INDEX)
                                            );
                                    break;
                                }
                            }

                        } while (contactListCursor.moveToNext());
                    }
                    // Each batch's cursor is closed before the next query opens another.
                    contactListCursor.close();
                }
            }

            // remove any contacts from the list which do not exist in the
            // system for some reason
            favoriteContactList = removeMissingContactsFromList(favoriteContactList);

            // sort the contacts by their sort order
            returnContactList = sortFavoriteContactsBySortOrder(favoriteContactList);

        }
        return returnContactList;
    }

    /**
     * Treats any favorite whose lookup key is null or empty as gone from the system. It schedules
     * its removal from the favorites table and takes it out of the list, which is changed in place
     * and returned. Removal runs in a second loop because removing inside the for-each loop would
     * throw ConcurrentModificationException.
     */
    private static List<ContactFavoriteModel> removeMissingContactsFromList(
            List<ContactFavoriteModel> contactFavoriteList) {

        List<ContactFavoriteModel> missingContactList = new ArrayList<>();

        // find the contacts for which we don't have naming data, these probably
        // dont exist in the system
        for (ContactFavoriteModel contactFavoriteModel : contactFavoriteList) {
            if ((contactFavoriteModel.getContactLookupKey() == null)
                    || (contactFavoriteModel.getContactLookupKey().equals(""))) {

                // contact missing, remove from the favorite table
                ContactFavoriteDataAccess.removeContactFromFavoritesBackground(
                        contactFavoriteModel.getContactId());
                missingContactList.add(contactFavoriteModel);
            }
        }

        for (ContactFavoriteModel contactFavoriteModel : missingContactList) {
            contactFavoriteList.remove(contactFavoriteModel);
        }

        return contactFavoriteList;
    }

    /**
     * Resolves a phone number through PhoneLookup and returns the first match's id, name and, when
     * present, thumbnail URI. A null context, a null or empty number, or no match all yield null.
     */
    public static Contact getContactIDAndNameByNumber(Context context, String number) {

        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Looking up contact for number: " + number);

        // The number is URI-encoded so characters such as + or # stay inside one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI
        };

        Contact contact = null;
        Cursor cursor = null;

        if ((context != null) && (number != null) && (!number.equals(""))) {
            try {

                cursor = context.getContentResolver()
                        .query(uri, projection, null, null, null);

                if (cursor != null) {

                    LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Found " + cursor.getCount() + " contacts for number: " + number);

                    if (cursor.moveToFirst()) {
                        contact = new Contact();

                        // Cursor columns 0 to 2 follow the projection above: _ID, DISPLAY_NAME,
                        // PHOTO_URI.
                        contact.setContactId(
                                Long.parseLong(cursor.getString(0)));
                        contact.setDisplayName(cursor.getString(1));

                        // PHOTO_URI is null for contacts without a photo, and the thumbnail URI is
                        // then left unset.
                        if (!cursor.isNull(2)) {
                            contact.setContactThumbUri(Uri.parse(cursor.getString(2)));
                        }
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return contact;
    }

    /**
     * Works in two steps: it finds the first contact id matching the number via PhoneLookup, then
     * decodes that contact's photo through getContactPhotoBitmapByID. It returns null when no
     * contact matches.
     */
    public static Bitmap getContactPhotoByNumber(Context context, String phoneNumber) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        String[] projection = {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };

        String contactID = null;

        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);

        if (c != null) {

            if (c.moveToFirst()) {

                contactID = c.getString(0);

                c.getString(1);
            }

            c.close();
        }

        if (contactID != null) {

            return getContactPhotoBitmapByID(context, Long.parseLong(contactID));
        }

        return null;
    }

    /**
     * Opens the contact's photo sub-directory, contacts/<id>/photo, as a file descriptor and
     * decodes it. Any IOException, including FileNotFoundException when there is no photo, is
     * printed and leaves the result null.
     */
    public static Bitmap getContactPhotoBitmapByID(Context context, long contactId) {

        Bitmap contactPhoto = null;

        try {

            Uri contactPhotoUri = Contacts.CONTENT_URI;

            contactPhotoUri = ContentUris.withAppendedId(contactPhotoUri, contactId);
            contactPhotoUri = Uri.withAppendedPath(contactPhotoUri,
                    Contacts.Photo.CONTENT_DIRECTORY);

            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Contact image uri: " + contactPhotoUri);

            AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(
                    contactPhotoUri,
                    "r");

            FileInputStream instream = null;

            if (afd != null) {
                instream = afd.createInputStream();
            }

            if (instream != null) {
                contactPhoto = BitmapFactory.decodeStream(instream);
            }

            if (instream != null) {
                instream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return contactPhoto;
    }

    //the following method, given a context and a contact id, will retrieve and return a hi-resolution bitmap of the contact's image
    public static Bitmap getHiResContactPhotoBitmapByContactId(Context context, long idContact) {
        Bitmap contactPhoto = null;
        try {

            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContact);

            // With preferHighres set, the provider returns the full-size display photo when one
            // exists and falls back to the thumbnail; a null stream means no photo.
            InputStream instream = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(),
                    uri,
                    true
            );

            if (instream != null) {
                contactPhoto = BitmapFactory.decodeStream(instream);
            }

            if (instream != null) {
                instream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return contactPhoto;
    }

    /**
     * Builds contacts/<id>/display-photo without querying, so a URI comes back even for contacts
     * that have no photo.
     */
    public static Uri getContactImageUriById(long contactId) {
        Uri contactImageUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(contactImageUri, Contacts.Photo.DISPLAY_PHOTO);
    }

    /**
     * A fresh array on each call; its order defines the CONTACTSPHONE_* indexes 0 to 2.
     */
    public static String[] getContactsPhoneNumberProjection() {
        return new String[] {
                Phone.NUMBER,
                Phone.TYPE,
                Phone.LABEL
        };
    }

    /**
     * A fresh array on each call; its order defines the CONTACTS_PROJECTION_* indexes 0 to 2.
     */
    public static String[] getContactsProjection() {
        return new String[] {
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.LOOKUP_KEY
        };
    }

}
