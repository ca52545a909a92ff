/*
 * Sort order codes; CallLogDataAccess treats any non-SORT_ASC value as descending.
 */
package garradex.buslogic;

public class SortDirection {
    public static final int SORT_ASC = 0;
    public static final int SORT_DESC = 1;
}
