package garradex.cioffi.contacts;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter of the contacts tab: all contacts and the favourites, in the
 * ContactsContainerTabBar positions. The tabs get their icons and descriptions from
 * ContactsContainerTabBar, so the pages have no title.
 */
public class ContactsContainerViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The user visible hint is kept up to date on the pages, as the fragments of this app expect.
     */
    @SuppressWarnings("deprecation")
    public ContactsContainerViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case ContactsContainerTabBar.TABBAR_CONTACTS_FAVOURITES_POSITION:
                return ContactFavoriteFragment.newInstance();

            case ContactsContainerTabBar.TABBAR_CONTACTS_ALL_POSITION:
            default:
                return ContactListFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return ContactsContainerTabBar.TABBAR_ITEM_COUNT;
    }
}
