/*
 * Static facade that forwards each call to the shared MessageDataAccess instance.
 * configureDatabaseProvider has to be called before any other method here, because the data access
 * reads the default Realm configuration it sets. Sort direction follows the data layer: 0 means
 * ascending, any other value descending.
 */
package garradex.buslogic.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {
    static final String TAG = MessageManager.class.getSimpleName();

    public static List<MessageModel> getAllMessages(String columnName, int sortDirection) {
        return MessageDataAccess.getInstance().getAllMessages(columnName, sortDirection);
    }

    public static ArrayList<MessageModel> getMessageContactsList(String sortColumn, int sortDirection) {
        // The cast holds because the grouped query builds its result as an ArrayList: one newest
        // message per phone number, newest conversation first.
        return (ArrayList<MessageModel>) MessageDataAccess.getInstance().getLastMessageGroupedByContact(sortColumn, sortDirection);
    }

    public static ArrayList<MessageModel> getMessagesByPhoneNumber(String number, String columnName, int sortDirection) {
        return (ArrayList<MessageModel>) MessageDataAccess.getInstance().getMessagesByContact(number, columnName, sortDirection);
    }

    public static void addMessage(MessageModel msg) {
        MessageDataAccess.getInstance().addMessage(msg);
    }

    public static void updateMessage(MessageModel msg) {
        MessageDataAccess.getInstance().updateMessage(msg);
    }

    /**
     * Deletes the message with that id; an unknown id is ignored.
     */
    public static void removeMessage(int msgID) {
        MessageDataAccess.getInstance().removeMessage(msgID);
    }

    public static void configureDatabaseProvider(Context ctx) {
        MessageDataAccess.getInstance().configureDatabaseProvider(ctx);
    }

    /**
     * Replaces all stored messages with the given list in one transaction.
     */
    public static void updateLocalMessages(ArrayList<MessageModel> messages) {
        MessageDataAccess.getInstance().updateLocalMessages(messages);
    }

    /**
     * Sets status and read flag together; an unknown id is ignored.
     */
    public static void updateMessageStatus(int msgid, int newStatus, boolean read) {
        MessageDataAccess.getInstance().updateMessageStatus(msgid, newStatus, read);
    }

    public static void clearDatabase() {
        MessageDataAccess.getInstance().clearDatabase();
    }

    public static void removeMessagesByNumber(String number) {
        MessageDataAccess.getInstance().removeMessagesByNumber(number);
    }
}
