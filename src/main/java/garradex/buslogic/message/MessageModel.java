/*
 * Realm-persisted message record, keyed by messageID, that also serves as a list item. Its string
 * constants name fields for queries, and its @Ignore fields hold display-only values that are
 * never stored. Queries build filters and sorts from the column constants, so those strings must
 * stay equal to the field names. Results read back through copyFromRealm come with the
 * display-only fields at their defaults.
 */
package garradex.buslogic.message;

import android.net.Uri;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import garradex.buslogic.IRecyclerItem;

public class MessageModel extends RealmObject implements IRecyclerItem {
    /**
     * Each of these strings must exactly match a field name below, because queries filter and sort
     * by them.
     */
    @Ignore
    public final static String columnMessageId = "messageID";
    @Ignore
    public final static String columnPhoneNumber = "phoneNumber";
    @Ignore
    public final static String columnDateTime = "dateTime";

    /**
     * name, highlighted and thumb are never stored, so every copy read back from Realm has them
     * null or false until a caller sets them.
     */
    @Ignore
    private String name;
    @Ignore
    private boolean highlighted;
    @Ignore
    private Uri thumb;

    /**
     * copyToRealmOrUpdate matches rows on this key, so saving a message with an existing id
     * overwrites that row.
     */
    @PrimaryKey
    private int messageID;
    /**
     * Realm rejects a null phone number when the message is saved.
     */
    @Required
    private String phoneNumber;
    private int direction;
    private int status;
    private boolean read;
    /**
     * Stored as text, so Realm sorts it lexically; time order holds only for a fixed-width format.
     */
    private String dateTime;
    private String messageText;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public MessageModel() {

    }

    public MessageModel(int messageID,
                        String phoneNumber,
                        String dateTime,
                        String messageText,
                        int direction,
                        int status,
                        boolean read) {
        this.messageID = messageID;
        this.phoneNumber = phoneNumber;
        this.dateTime = dateTime;
        this.messageText = messageText;
        this.direction = direction;
        this.status = status;
        this.read = read;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getDateTime() {
        // Appends " UTC" to the stored text, so a stored value X reads back as "X UTC" and an
        // unset value reads back as "null UTC". Passing the result to setDateTime would add the
        // suffix twice.
        return dateTime + " UTC";
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getThumbUri() {
        return thumb;
    }

    public void setThumbUri(Uri thumb) {
        this.thumb = thumb;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
