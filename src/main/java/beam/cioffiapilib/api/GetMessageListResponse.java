/*
 * Reply holding a list of messages, either parsed or as a compressed string.
 */
package beam.cioffiapilib.api;

public final class GetMessageListResponse extends APIObject {

    public GetMessageResponse.message [] messages;
    public String messages_compressed;

}
