package garradex.cioffi.call;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter of the calls tab: the dialpad and the call log, in the CallTabBar positions. The
 * tabs get their icons and descriptions from CallTabBar, so the pages have no title.
 */
public class CallViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The user visible hint is kept up to date on the pages, as the fragments of this app expect.
     */
    @SuppressWarnings("deprecation")
    public CallViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case CallTabBar.TABBAR_CALL_RECENT_POSITION:
                return CallLogFragment.newInstance();

            case CallTabBar.TABBAR_CALL_DIALPAD_POSITION:
            default:
                return CallDialpadFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return CallTabBar.TABBAR_ITEM_COUNT;
    }
}
