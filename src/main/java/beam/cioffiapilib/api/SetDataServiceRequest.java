package beam.cioffiapilib.api;

/**
 * Request sent to set the data service active/inactive of the 
 * satellite/cellular network.
 */
public class SetDataServiceRequest extends APIRequest {
	public GetDataServiceResponse.satellite satellite;
	public GetDataServiceResponse.cellular cellular;
	
	/**
	 * Stores the caller's objects themselves, not copies; later changes to them show in this
	 * request.
	 */
	public SetDataServiceRequest(header requestHeader, GetDataServiceResponse.satellite satellite_, GetDataServiceResponse.cellular cellular_) {
		super(requestHeader);
		satellite = satellite_;
		cellular = cellular_;
	}
}
