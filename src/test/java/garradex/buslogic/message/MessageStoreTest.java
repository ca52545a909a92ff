package garradex.buslogic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garradex.buslogic.SortDirection;

/** The message store: MessageManager over MessageDataAccess. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    @Before
    public void setUp() {
        MessageManager.configureDatabaseProvider(RuntimeEnvironment.getApplication());
        MessageManager.clearDatabase();
    }

    private static MessageModel message(int id, String number, String time, boolean read) {
        return new MessageModel(id, number, time, "text " + id, Messaging.MESSAGE_INCOMING, Messaging.STATUS_RECEIVED, read);
    }

    /** A conversation as the conversation screen reads it: ("dateTime", 0). */
    private static ArrayList<MessageModel> conversation(String number) {
        return MessageManager.getMessagesByPhoneNumber(number, "dateTime", SortDirection.SORT_ASC);
    }

    private static List<Integer> ids(List<MessageModel> messages) {
        List<Integer> ids = new ArrayList<>();
        for (MessageModel m : messages) {
            ids.add(m.getMessageID());
        }
        return ids;
    }

    @Test
    public void addedMessagesAreStoredAndAnIdAddedAgainIsReplaced() {
        MessageModel sent = new MessageModel(1, "555", "2024-05-01 10:00:00", "hello",
                Messaging.MESSAGE_OUTGOING, Messaging.STATUS_SENDING, false);
        sent.setName("Alice");
        MessageManager.addMessage(sent);
        MessageManager.addMessage(message(2, "555", "2024-05-01 09:00:00", false));
        MessageManager.addMessage(new MessageModel(1, "555", "2024-05-01 10:00:00", "hello",
                Messaging.MESSAGE_OUTGOING, Messaging.STATUS_SENT, false));

        ArrayList<MessageModel> messages = conversation("555");
        assertEquals(Arrays.asList(2, 1), ids(messages));
        MessageModel stored = messages.get(1);
        assertEquals("hello", stored.getMessageText());
        assertEquals(Messaging.STATUS_SENT, stored.getStatus());
        assertEquals(Messaging.MESSAGE_OUTGOING, stored.getDirection());
        assertEquals("2024-05-01 10:00:00 UTC", stored.getDateTime());
        assertNull("@Ignore field is not stored", stored.getName());
    }

    @Test
    public void messagesAreMarkedReadOneByOneOrByConversation() {
        MessageManager.addMessage(message(1, "555", "2024-05-01 09:00:00", false));
        MessageManager.addMessage(message(2, "555", "2024-05-01 10:00:00", false));
        MessageManager.addMessage(message(3, "777", "2024-05-01 11:00:00", false));

        MessageManager.updateMessageStatus(1, Messaging.STATUS_SENT, true);

        ArrayList<MessageModel> messages = conversation("555");
        assertTrue(messages.get(0).isRead());
        assertEquals(Messaging.STATUS_SENT, messages.get(0).getStatus());
        assertFalse(messages.get(1).isRead());

        MessageDataAccess.getInstance().markConversationRead("555", true);

        assertTrue(conversation("555").get(1).isRead());
        assertFalse(conversation("777").get(0).isRead());
    }

    @Test
    public void deletingByNumberRemovesOnlyThatConversation() {
        MessageManager.addMessage(message(1, "555", "2024-05-01 09:00:00", false));
        MessageManager.addMessage(message(2, "777", "2024-05-01 10:00:00", false));
        MessageManager.addMessage(message(3, "555", "2024-05-01 11:00:00", false));

        MessageManager.removeMessagesByNumber("555");

        assertTrue(conversation("555").isEmpty());
        assertEquals(Arrays.asList(2), ids(MessageManager.getAllMessages(MessageModel.columnDateTime, SortDirection.SORT_ASC)));
    }
}
