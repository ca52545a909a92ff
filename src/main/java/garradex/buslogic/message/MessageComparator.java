package garradex.buslogic.message;

import java.util.Comparator;

/**
 * Compares m2 to m1, giving newest first when dateTime strings sort chronologically.
 */
public class MessageComparator implements Comparator<MessageModel> {
    @Override
    public int compare(MessageModel m1, MessageModel m2) {
        String d1 = m2.getDateTime();
        String d2 = m1.getDateTime();

        return d1.compareTo(d2);
    }
}
