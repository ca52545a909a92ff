/*
 * Contract for storing and querying MessageModel records: setting up the store, sorted reads, adds
 * and updates, status and read-flag changes, and removal by message, by number or of everything.
 */
package garradex.buslogic.message;

import android.content.Context;

import java.util.List;

public interface IMessageDataAccess {
    void configureDatabaseProvider(Context context);

    List<MessageModel> getAllMessages(String sortColumn, int sortDirection);

    List<MessageModel> getLastMessageGroupedByContact(String sortColumn, int sortDirection);

    void addMessage(MessageModel msg);

    void updateMessage(MessageModel msg);

    void updateMessageStatus(int msgID, int status, boolean read);

    void clearDatabase();

    void removeMessage(MessageModel msg);
    void removeMessagesByNumber(String number);
    void markConversationRead(String number, boolean read);
}
