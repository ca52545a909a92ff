package garradex.cioffi;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import garradex.cioffi.call.CallContainerFragment;
import garradex.cioffi.contacts.ContactsContainerFragment;
import garradex.cioffi.dashboard.DashboardContainerFragment;
import garradex.cioffi.messaging.MessagingContainerFragment;
import garradex.cioffi.settings.SettingsContainerFragment;

/**
 * Pager adapter of the main tab bar. The page order follows the CioffiTabBar positions, and each
 * page is the container fragment of its tab.
 */
public class CioffiTabBarViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Only used to resolve the page titles, so the application context is enough.
     */
    private final Context context;

    /**
     * The containers read getUserVisibleHint() to tell whether their tab is in front (back key
     * handling), so the pager must keep setting the user visible hint on its pages.
     */
    @SuppressWarnings("deprecation")
    public CioffiTabBarViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
    }

    /**
     * Called once per position by FragmentPagerAdapter; the fragment is then kept by the fragment
     * manager and reused.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case CioffiTabBar.TABBAR_CALL_POSITION:
                return CallContainerFragment.newInstance();

            case CioffiTabBar.TABBAR_MESSAGING_POSITION:
                return MessagingContainerFragment.newInstance();

            case CioffiTabBar.TABBAR_CONTACTS_POSITION:
                return ContactsContainerFragment.newInstance();

            case CioffiTabBar.TABBAR_SETTINGS_POSITION:
                return SettingsContainerFragment.newInstance();

            case CioffiTabBar.TABBAR_DASHBOARD_POSITION:
            default:
                return DashboardContainerFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return CioffiTabBar.TABBAR_ITEM_COUNT;
    }

    /**
     * The title is the same text CioffiTabBar gives the tab's custom view.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (context == null) {
            return null;
        }
        return context.getText(CioffiTabBar.getTabBarTitleResourceByPosition(position));
    }
}
