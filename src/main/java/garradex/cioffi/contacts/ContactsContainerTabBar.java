/*
 * Maps tab positions of the contacts tab bar to icon and label resources: position 0 is all
 * contacts and position 1 is favourites. Both lookups start from the all-contacts resource, so any
 * position outside these two falls back to it; position 5, for example, gets the people icon and
 * the all label.
 */
package garradex.cioffi.contacts;

import garradex.cioffi.R;

public class ContactsContainerTabBar {

    /**
     * Equals the number of position constants below, 0 and 1.
     */
    public static final int TABBAR_ITEM_COUNT = 2;
    public static final int TABBAR_CONTACTS_ALL_POSITION = 0;
    public static final int TABBAR_CONTACTS_FAVOURITES_POSITION = 1;

    public static int getTabBarIconByPosition(final int position) {

        int iconSelectedId = R.drawable.ic_people_white_24dp;

        switch (position) {

            case ContactsContainerTabBar.TABBAR_CONTACTS_ALL_POSITION:

                iconSelectedId = R.drawable.ic_people_white_24dp;

                break;

            case ContactsContainerTabBar.TABBAR_CONTACTS_FAVOURITES_POSITION:

                iconSelectedId = R.drawable.ic_star_white_24dp;

                break;

        }

        return iconSelectedId;

    }

    /**
     * The returned string resource id is what setupTabs uses as each tab's content description,
     * not as its visible text.
     */
    public static int getTabTitleResourceByPosition(final int position) {

        int labelResourceId = R.string.contacts_segmented_all;

        switch (position) {

            case ContactsContainerTabBar.TABBAR_CONTACTS_ALL_POSITION:

                labelResourceId = R.string.contacts_segmented_all;

                break;

            case ContactsContainerTabBar.TABBAR_CONTACTS_FAVOURITES_POSITION:

                labelResourceId = R.string.contacts_segmented_favourites;

                break;

        }

        return labelResourceId;

    }

}
