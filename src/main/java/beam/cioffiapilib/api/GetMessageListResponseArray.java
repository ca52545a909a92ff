/*
 * Reply holding only a parsed array of messages, with no compressed form.
 */
package beam.cioffiapilib.api;

public final class GetMessageListResponseArray extends APIObject {

    public GetMessageResponse.message [] messages;

}
