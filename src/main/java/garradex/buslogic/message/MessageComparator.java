package garradex.buslogic.message;

import java.util.Comparator;

/**
 * Orders messages newest first by comparing their dateTime strings in reverse.
 */
public class MessageComparator implements Comparator<MessageModel> {
    @Override
    public int compare(MessageModel m1, MessageModel m2) {
        String secondDateTime = m2.getDateTime();
        String firstDateTime = m1.getDateTime();

        // The comparison is lexical, so it matches time order only when every dateTime uses the
        // same fixed-width format.
        return secondDateTime.compareTo(firstDateTime);
    }
}
