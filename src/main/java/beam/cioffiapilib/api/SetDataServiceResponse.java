/*
 * Carries the satellite and cellular dataservice values returned for a data-service request;
 * toString lists both after the header fields.
 */
package beam.cioffiapilib.api;

/**
 * Response to {@link SetDataServiceRequest}
 */
public class SetDataServiceResponse extends APIObject {
	public GetDataServiceResponse.satellite satellite; 
	public GetDataServiceResponse.cellular cellular;
	
	/**
	 * A null sub-object gives an empty value after its label, so both labels appear whenever a
	 * header exists.
	 */
	public String toString() {
		if (header != null) {
			return "Type: " + header.type +
					", version: " + header.version +
					", result: " + header.result +
					" -> satellite: " + 
					(satellite == null ? "" : "dataservice: " + satellite.dataservice) +
					", cellular: " + (cellular != null ? 
					"dataservice: " + cellular.dataservice : "");
		}
		return "";
	}
}
