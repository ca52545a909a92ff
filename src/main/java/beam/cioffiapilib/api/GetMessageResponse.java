/*
 * Reply carrying one message with its id, direction, transport, time, number, read flag, status
 * and text.
 */
package beam.cioffiapilib.api;

import java.io.UnsupportedEncodingException;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public final class GetMessageResponse extends APIObject {

    public static class message {

        public int id;
        public int direction;
        public int transport;
        public String time;
        public String number;
        public boolean read;
        public int status;
        public String text;

        private static final String TAG = GetMessageResponse.class.getSimpleName();

        /**
         * Encodes the text as ISO-8859-1 bytes, one byte per char, then decodes those bytes as
         * UTF-8, so "Ã©" comes back as "é".
         */
        public String getText(){
            try {
                return new String(text.getBytes("ISO-8859-1"), "UTF8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogManager.getInstance().log(LogLevel.ERROR,TAG,"Unable to convert message text to UTF8",e);
                return text;
            }
        }

        public void setText(String value) {
            text = value;
        }
    }

    public message message;

}
