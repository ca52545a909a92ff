/*
 * Reply holding the count of unread messages in a nested object, which toString prints after the
 * header.
 */
package beam.cioffiapilib.api;

public final class GetUnreadMessageCountResponse extends APIObject {


    public static class unreadmessages {
        public int value;
    }

    public unreadmessages unreadmessages;


    @Override
    public String toString() {

        String res = "";

        if (header != null) {
            // With 4 unread the tail reads " -> unreadmessages:  value: 4"; without a header the
            // whole string is empty.
            res = "Type: " + header.type
                    + ", version: " + header.version
                    + ", result: " + header.result
                    + " -> unreadmessages: " + (unreadmessages != null? " value: " + unreadmessages.value:"");


        }

        return res;
    }

}
