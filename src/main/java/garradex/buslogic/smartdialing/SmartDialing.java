package garradex.buslogic.smartdialing;

/**
 * Shared constants for smart dialing. This class holds no state and no behaviour.
 */
public class SmartDialing {

    // shoud we show or hide the dialog, 0 = show, 1 = hide
    public static final int SHOW_DIALOG = 0;

    // the min length of the dialed number to display the dialog
    public static final int MINIMUM_LENGTH_TO_AUTO_APPLY = 4;

    // the position of the number prefix e.g. 00 or + sign
    public static final int NO_NUMBER_PREFIX_POSITION = 0;
}
