/*
 * Maps the five tab positions, numbered 0 to 4, to their icon drawables and title strings. Both
 * lookups share the same position constants and send any unknown position to the dashboard entry.
 * The mutable static currentTab starts on the dashboard tab.
 */
package garradex.cioffi;

/**
 * These are used handle the CIOFFIs tab bar.
 * 
 *
 */
public class CioffiTabBar {

    public static final int TABBAR_CALL_POSITION = 0;
    public static final int TABBAR_MESSAGING_POSITION = 1;
    public static final int TABBAR_DASHBOARD_POSITION = 2;
    public static final int TABBAR_CONTACTS_POSITION = 3;
    public static final int TABBAR_SETTINGS_POSITION = 4;

    public static final int TABBAR_DEFAULT_POSITION = TABBAR_DASHBOARD_POSITION;

    /**
     * Equals the number of position constants; adding a tab means raising this count and adding
     * cases to both switches.
     */
    public static final int TABBAR_ITEM_COUNT = 5;

    public static int currentTab = TABBAR_DEFAULT_POSITION;

    /**
     * isActive chooses the highlighted drawable; a position outside 0 to 4, such as 7 or -1, falls
     * through to the dashboard icon.
     */
    public static int getTabBarIconByPosition(int position, boolean isActive) {
        switch (position) {
            case TABBAR_MESSAGING_POSITION:
                return isActive ? R.drawable.tab_bar_messages_highlighted : R.drawable.tab_bar_messages;

            case TABBAR_CONTACTS_POSITION:
                return isActive ? R.drawable.tab_bar_contacts_highlighted : R.drawable.tab_bar_contacts;

            case TABBAR_CALL_POSITION:
                return isActive ? R.drawable.tab_bar_phone_highlighted : R.drawable.tab_bar_phone;

            case TABBAR_SETTINGS_POSITION:
                return isActive ? R.drawable.tab_bar_settings_highlighted : R.drawable.tab_bar_settings;

            case TABBAR_DASHBOARD_POSITION:
            default:
                return isActive ? R.drawable.tab_bar_dashboard_highlighted : R.drawable.tab_bar_dashboard;

        }
    }

    /**
     * Unknown positions fall back to the dashboard title, as the icon lookup does.
     */
    public static int getTabBarTitleResourceByPosition(final int position) {

        switch (position) {
            case TABBAR_MESSAGING_POSITION:
                return R.string.tab_title_messages;

            case TABBAR_CONTACTS_POSITION:
                return R.string.tab_title_contacts;

            case TABBAR_CALL_POSITION:
                return R.string.tab_title_call;

            case TABBAR_SETTINGS_POSITION:
                return R.string.tab_title_settings;

            case TABBAR_DASHBOARD_POSITION:
            default:
                return R.string.tab_title_dashboard;

        }

    }

}
