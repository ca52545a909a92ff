/*
 * Maps the call screen's two tab positions to their icon and title resources.
 */
package garradex.cioffi.call;

import garradex.cioffi.R;

public class CallTabBar {

    public static final int TABBAR_ITEM_COUNT = 2;

    /**
     * The default tab is the dialpad, which is position 0.
     */
    public static final int TABBAR_DEFAULT_POSITION = 0;
    public static final int TABBAR_CALL_DIALPAD_POSITION = 0;
    public static final int TABBAR_CALL_RECENT_POSITION = 1;

    /**
     * Position 0 gives the dialpad icon and position 1 the call log icon. Any other position falls
     * back to the people icon.
     */
    public static int getTabBarIconByPosition(int position) {
        int icon = R.drawable.ic_people_white_24dp;
        switch (position) {
            case TABBAR_CALL_DIALPAD_POSITION:
                icon = R.drawable.ic_dialpad_white_24dp;
                break;
            case TABBAR_CALL_RECENT_POSITION:
                icon = R.drawable.call_log;
                break;

        }
        return icon;
    }

    /**
     * Uses the same mapping for titles. Unknown positions fall back to the contacts_segmented_all
     * string.
     */
    public static int getTabTitleResourceByPosition(int position) {
        int string = R.string.contacts_segmented_all;
        switch (position) {
            case TABBAR_CALL_DIALPAD_POSITION:
                string = R.string.call_segmented_dialpad;
                break;
            case TABBAR_CALL_RECENT_POSITION:
                string = R.string.call_segmented_call_log;
                break;

        }
        return string;
    }

}
