/*
 * Realm-persisted record of one call: an int primary key id, a required number, time text, and
 * direction and duration ints. highlighted and displayName are marked @Ignore, so they are not
 * stored; they hold UI state only and come back as false and null on every fresh read. The column
 * constants give field names for queries in CallLogDataAccess.
 */
package garradex.buslogic.callLog;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import garradex.buslogic.IRecyclerItem;

public class CallLogModel extends RealmObject implements IRecyclerItem {
    @PrimaryKey
    private int id;
    /**
     * Realm rejects a write whose number is null.
     */
    @Required
    private String number;
    private String time;
    private int direction;
    private int duration;

    @Ignore
    public static final String columnId = "id";
    @Ignore
    public static final String columnNumber = "number";
    @Ignore
    public static final String columnTime = "time";
    @Ignore
    private boolean highlighted;
    @Ignore
    private String displayName; //Shown by UI if we display non-numeric value instead of phone number

    //Used by realm.io
    public CallLogModel() {

    }

    public CallLogModel(int id, String number, String time, int direction, int duration) {
        this.id = id;
        this.number = number;
        this.time = time;
        this.direction = direction;
        this.duration = duration;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getTime() {
        // Appends " UTC" on each read, so a stored "12:00" comes back as "12:00 UTC" and a null
        // time as "null UTC"; passing the result back into setTime would store the suffix, and the
        // next read would show it twice.
        return time + " UTC";
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPhoneNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean val) {
        highlighted = val;
    }

}
