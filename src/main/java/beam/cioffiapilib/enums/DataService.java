/*
 * Cellular and satellite data service codes; both reuse 0 and 1, so a value only makes sense with
 * its family.
 */
package beam.cioffiapilib.enums;

public class DataService {
    public static final int CELLULAR_DATASERVICE_DISABLED = 0;
    public static final int CELLULAR_DATASERVICE_ENABLED = 1;

    public static final int SATELLITE_DATASERVICE_DISABLED = 0;
    public static final int SATELLITE_DATASERVICE_STANDARD_ONLY = 1;
    public static final int SATELLITE_DATASERVICE_STANDARD_AND_STREAMING = 2;
}
