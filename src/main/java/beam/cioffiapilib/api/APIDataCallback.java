/*
 * Rebuilds framed messages from raw socket chunks: each chunk is decoded as ISO-8859-1 and
 * searched for the two-char identifier, and an 8-char header is collected, possibly across several
 * calls, before the body length and CRC are read from it. Body text is then gathered until that
 * length is reached. The frame is checked with APIManager.validateMessageCRC and passed to
 * APIManager.processIncomingMessage, and the state is cleared for the next frame. The fields carry
 * a partial header or body from one onDataAvailable call to the next, and one chunk can complete
 * several frames.
 */
package beam.cioffiapilib.api;

import android.util.Log;

import beam.cioffiapilib.events.CRCErrorEvent;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.squareup.moshi.JsonDataException;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.log.LogManager;

/**
 * {@link DataCallback} used for the app Socket, performs header/body distinction and passes validated data to the message parser
 */
public class APIDataCallback implements DataCallback {
    /**
     * Multiplier for the high size part; it is 65535, so char 5 = 1 with size chars 0x00 and 0x10
     * gives 16 + 65535 = 65551.
     */
    private static final char MAX_INT = 0xFFFF;
    private static final String TAG = APIDataCallback.class.getSimpleName();

    /**
     * These fields hold the frame in progress between calls; each reset path clears header, body,
     * both flags and headerSize together.
     */
    private String header = "";
    private String body = "";
    private int headerSize;
    private int headerFlags;
    private int headerCRC;
    private boolean hasHeader;
    private boolean hasBody;

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
        String data = null;
        try {
            // ISO-8859-1 maps each byte to one char of value 0-255, so charAt returns raw byte
            // values and string lengths count bytes.
            data = new String(bb.getAllByteArray(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            LogManager.getInstance().log(Log.ERROR, TAG, "Unable to encode with ISO-8859-1", e);
        }
        LogManager.getInstance().log(Log.DEBUG, TAG, "[Client] Received Message " + data);
        if(data != null) {
            // Each pass consumes part of data, so bytes left after one complete frame start the
            // next frame in the same call.
            while(data.length() > 0) {
                //No complete header yet
                if (!hasHeader) {
                    int headerIdentIndex = data.indexOf(API.HEADER_IDENT_CHARS);
                    //No header identifier and no partial header to add to: drop the data
                    if(headerIdentIndex < 0 && (header == null || header.length() <= 0)) {
                        LogManager.getInstance().log(Log.VERBOSE, TAG, "Message dropped: " + data);
                        header = "";
                        body = "";
                        hasHeader = false;
                        hasBody = false;
                        headerSize = 0;

                        data = "";
                        continue;
                    }
                    //Complete a partial header from earlier data
                    if (header != null && header.length() > 0) {
                        // Appends only as many chars as the header still lacks; if 3 chars arrived
                        // earlier, up to 5 are taken here.
                        int range = Math.min(API.HEADER_LENGTH - header.length(), data.length());
                        header += data.substring(0, range);
                        data = data.substring(range);
                    } else {
                        //Parse the header and remove it from the message
                        if(data.length() >= headerIdentIndex + API.HEADER_LENGTH){
                            try {
                                header = data.substring(headerIdentIndex, headerIdentIndex + API.HEADER_LENGTH);
                            } catch (StringIndexOutOfBoundsException sobe) {
                                LogManager.getInstance().log(Log.DEBUG, TAG, "Header size error", sobe);
                                //Reset our states due to a malformed header
                                header = "";
                                body = "";
                                hasHeader = false;
                                hasBody = false;
                                headerSize = 0;
                                return;
                            }
                        } else {
                            header = data.substring(headerIdentIndex);
                        }
                        // Drops everything up to the end of the header taken, including any bytes
                        // before the identifier.
                        data = data.substring(headerIdentIndex + header.length());
                    }
                    // For example, chars 2 and 3 of 0x01 and 0x2C give 256 + 44 = 300 body bytes.
                    if (header.length() >= API.HEADER_LENGTH) {
                        hasHeader = true;
                        //Body size from chars 2-3, char 5 adds a high part when it is at most 30
                        headerSize = header.charAt(2) * 0x100 + header.charAt(3);
                        if (header.charAt(5) <= 30) {
                            headerSize += header.charAt(5) * MAX_INT;
                        }
                        //CRC from chars 6-7
                        headerCRC = header.charAt(6) * 0x100 + header.charAt(7);
                    }

                }
                //Header present we should grab our body
                if (hasHeader && !hasBody) {
                    //We have a full body now
                    if(((body != null ? body.length() : 0) + data.length()) > headerSize) {
                        // Takes exactly the missing bytes and leaves the rest in data; with
                        // headerSize 300, 250 already held and 80 arriving, 50 go to the body and
                        // 30 stay for the next frame.
                        int range = headerSize - (body != null ? body.length() : 0);
                        body += data.substring(0, range);
                        data = data.substring(range);
                    } else {
                        //we are adding all our data to the body
                        body += data;
                        data = "";
                    }
                    // A headerSize of 0 completes the body at once, with no body bytes.
                    if (body.length() >= headerSize) { hasBody = true; }
                }
                //Process header and body
                if(hasHeader && hasBody) {
                    // A JSON error is only logged and the state is still cleared, so the loop goes
                    // on with any remaining data.
                    if(APIManager.validateMessageCRC(headerCRC, header, body)) {
                        try {
                            APIManager.processIncomingMessage(body);
                        } catch (JsonDataException jde) {
                            LogManager.getInstance().log(Log.ERROR, TAG, "Moshi JSON format error: " + jde.getMessage());
                            LogManager.getInstance().log(Log.ERROR, TAG, "Moshi JSON format error", jde);
                            jde.printStackTrace();
                            LogManager.getInstance().log(Log.DEBUG, TAG, "API data: " + data);
                        }
                        header = "";
                        body = "";
                        hasHeader = false;
                        hasBody = false;
                        headerSize = 0;
                    } else {
                        //Throw out this invalid packet
                        LogManager.getInstance().log(Log.WARN, TAG, "Dropping invalid packet: CRC(" + headerCRC + ") -> " + header + body);
                        // On a CRC mismatch the event is posted and the method returns, so any
                        // bytes still left in this chunk are discarded.
                        EventBus.getDefault().post(new CRCErrorEvent());
                        header = "";
                        body = "";
                        hasHeader = false;
                        hasBody = false;
                        headerSize = 0;
                        return;
                    }
                }
            }
        }
    }

}
