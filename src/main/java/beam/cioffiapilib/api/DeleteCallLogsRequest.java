package beam.cioffiapilib.api;

/**
 * JSON request for clearing call logs
 */
public class DeleteCallLogsRequest extends APIRequest{
    public int[] logs;

    /**
     * Stores the caller's array reference itself, so later edits to it change this request.
     */
    public DeleteCallLogsRequest(header data, int[] logs) {
        super(data);
        this.logs = logs;
    }
}
