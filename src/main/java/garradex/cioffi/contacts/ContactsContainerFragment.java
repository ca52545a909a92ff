/*
 * Hosts the contacts screen: a toolbar with a search view, a tab bar and a pager that cannot be
 * swiped, whose page changes set the toolbar title and hide search away from the first page. Each
 * change to the search text is posted on EventBus as a ContactFilterEvent, and opening or closing
 * search is announced with a ContactListSearchExpandedEvent. While started, the fragment is
 * subscribed to EventBus and registered with the hosting CioffiActivity for back presses. Scroll
 * events drop the search focus, contact detail events open a bottom sheet over a dimmed
 * background, dismissal fades the dim away, and navigation events select a tab.
 */
package garradex.cioffi.contacts;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.lapism.searchview.view.SearchView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.contact.ContactListSearchCache;
import garradex.buslogic.events.CallNavigationEvent;
import garradex.buslogic.events.ContactDetailFragmentDismissedEvent;
import garradex.buslogic.events.ContactDetailsEvent;
import garradex.buslogic.events.ContactFilterEvent;
import garradex.buslogic.events.ContactListScrollEvent;
import garradex.buslogic.events.ContactListSearchExpandedEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;
import garradex.cioffi.SwipeViewPager;

public class ContactsContainerFragment extends Fragment implements BackPressedListener {

    private final String TAG = ContactsContainerFragment.class.getSimpleName();

    private ImageButton action_search;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Overlay shown behind the contact detail sheet; only the fade animation listeners change its
     * visibility.
     */
    private View contactsholderDimBackgroundView;
    private Toolbar contactHolderToolbar;
    /**
     * Stays null until setupSearchView runs in onCreateView, which is why clearSearchViewFocus and
     * onBackPressed check it before use.
     */
    private SearchView mSearchView =  null;
    private TabLayout contactTabs;
    private AppBarLayout contactsAppBarLayout;




    public static ContactsContainerFragment newInstance() {
        return new ContactsContainerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both animations are loaded once per fragment instance and reused for every show and hide
        // of the overlay.
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_out);
        // The overlay becomes visible when the fade-in starts, so the fade itself can be seen.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contactsholderDimBackgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The overlay is set to GONE only when the fade-out ends, so it disappears after it has
        // finished fading.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contactsholderDimBackgroundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contacts_container, container, false);

        ViewPager contactViewPager = view.findViewById(R.id.contactViewPager);
        if (contactViewPager != null) {
            ((SwipeViewPager)contactViewPager).setPagingEnabled(false);
            contactViewPager.setAdapter(new ContactsContainerViewPagerAdapter(getChildFragmentManager()));
            contactViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {


                    // Only page 0 offers search. Selecting page 1 while search is open hides the
                    // search view, removes the search button and sets the favourites title.
                    if (i != 0) {

                        if (mSearchView.isSearchOpen()) {

                            mSearchView.hide(true);

                        }

                        action_search.setVisibility(View.GONE);

                    } else {

                        action_search.setVisibility(View.VISIBLE);

                    }

                    // Page 1 gets the favourites title; page 0 and any other index get the
                    // contacts title.
                    switch (i) {

                        case 0:

                            contactHolderToolbar.setTitle(getText(R.string.tab_title_contacts));
                            break;

                        case 1:

                            contactHolderToolbar.setTitle(getText(R.string.contacts_segmented_favourites));
                            break;

                        default:

                            contactHolderToolbar.setTitle(getText(R.string.tab_title_contacts));

                    }


                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }

        // The page listener reads this field only when a page is selected later, so assigning it
        // after the listener is attached still leaves it set in time.
        contactHolderToolbar = view.findViewById(R.id.contactHolderToolbar);



        contactTabs = view.findViewById(R.id.contactTabs);
        // setupWithViewPager creates the tabs from the pager adapter, so it must run before
        // setupTabs looks tabs up by position.
        contactTabs.setupWithViewPager(contactViewPager);

        contactsAppBarLayout = view.findViewById(R.id.contactsAppBarLayout);

        contactsholderDimBackgroundView = view.findViewById(R.id.contactsholderDimBackgroundView);


        // Below API 21 the toolbar's scroll flags are cleared, so it stays fixed instead of
        // scrolling away with the list.
        if(Build.VERSION.SDK_INT < 21){
            AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) contactHolderToolbar.getLayoutParams();
            toolbarLayoutParams.setScrollFlags(0);
            contactHolderToolbar.setLayoutParams(toolbarLayoutParams);
        }


        setupTabs();

        setupSearchView(view);

        return view;
    }

    private void setupTabs() {


        // getTabAt returns null for a missing position, so each tab is checked before its icon and
        // description are set.
        if (contactTabs != null) {

            TabLayout.Tab allContactsTab = contactTabs.getTabAt(ContactsContainerTabBar.TABBAR_CONTACTS_ALL_POSITION);
            if (allContactsTab != null) {

                allContactsTab.setIcon(ContactsContainerTabBar.getTabBarIconByPosition(ContactsContainerTabBar.TABBAR_CONTACTS_ALL_POSITION))
                .setContentDescription(ContactsContainerTabBar.getTabTitleResourceByPosition(ContactsContainerTabBar.TABBAR_CONTACTS_ALL_POSITION));

            }

            TabLayout.Tab favouritesTab = contactTabs.getTabAt(ContactsContainerTabBar.TABBAR_CONTACTS_FAVOURITES_POSITION);
            if (favouritesTab != null) {

                favouritesTab.setIcon(ContactsContainerTabBar.getTabBarIconByPosition(ContactsContainerTabBar.TABBAR_CONTACTS_FAVOURITES_POSITION))
                        .setContentDescription(ContactsContainerTabBar.getTabTitleResourceByPosition(ContactsContainerTabBar.TABBAR_CONTACTS_FAVOURITES_POSITION));

            }

        }

    }

    private void setupSearchView(final View view) {
        mSearchView = view.findViewById(R.id.searchView);
        mSearchView.setVersion(1);
        mSearchView.setStyle(3);
        mSearchView.setTheme(5);
        mSearchView.setDivider(false);
        mSearchView.setHint(R.string.contacts_action_searchhint);

        mSearchView.setHintSize(getResources().getDimension(R.dimen.search_text_medium));
        mSearchView.setVoice(false);

        mSearchView.setAnimationDuration(300);
        mSearchView.setShadowColor(0);

        // These views belong to the search library's own layout and are looked up by id to set
        // their accessibility text and back-arrow icon.
        ImageView backArrowImageView = mSearchView.findViewById(R.id.imageView_arrow_back);
        backArrowImageView.setContentDescription(getText(R.string.contacts_action_searchbackarrow));
        backArrowImageView.setImageResource(R.drawable.ic_arrow_back_black_24dp);

        View imView = mSearchView.findViewById(R.id.imageView_clear);
        imView.setContentDescription(getText(R.string.contacts_action_clearsearch));


        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filtering already follows every text change, so a submit only drops focus and
                // returns true to mark the event as handled.
                mSearchView.clearFocus();
                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke posts the full current text, and the contact list side filters on
                // it.
                EventBus.getDefault().post(new ContactFilterEvent(newText));
                return false;

            }
        });

        mSearchView.setOnSearchViewListener(new SearchView.SearchViewListener() {

            @Override
            public void onSearchViewShown() {

                LogManager.getInstance().log(LogLevel.ERROR, TAG, "onSearchViewShown");

                EventBus.getDefault().post(new ContactListSearchExpandedEvent(true));


            }

            @Override
            public void onSearchViewClosed() {
                LogManager.getInstance().log(LogLevel.ERROR, TAG, "onSearchViewClosed");

                // Closing search resets the cached term to empty and re-expands the app bar, so
                // the toolbar is fully shown again.
                ContactListSearchCache.setCachedSearchTerm("");

                contactsAppBarLayout.setExpanded(true, true);

                EventBus.getDefault().post(new ContactListSearchExpandedEvent(false));


            }
        });

        action_search = view.findViewById(R.id.action_search);
        action_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.show(true);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop means events and back presses reach
        // this fragment only while it is started; the cast requires the host to be a
        // CioffiActivity.
        EventBus.getDefault().register(this);

        ((CioffiActivity)getActivity()).addBackPressedListener(this);

    }

    @Override
    public void onStop() {

        EventBus.getDefault().unregister(this);

        ((CioffiActivity)getActivity()).removeBackPressedListener(this);

        super.onStop();

    }


    @Subscribe
    public void onContactListScrollEvent(final ContactListScrollEvent scrollEvent) {

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onContactListScrollEvent received");

        // Any non-null scroll event is enough to drop the search focus.
        if (scrollEvent != null) {

            clearSearchViewFocus();

        }


    }

    private void clearSearchViewFocus() {

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "clearSearchViewFocus()");

        if (mSearchView != null) {

            mSearchView.clearFocus();

            // The search view closes on scroll only when the cached term is empty; a non-empty
            // term keeps search open so the filtered results stay in place.
            if (ContactListSearchCache.getCachedSearchTerm().equals("")) {

                if (mSearchView.isSearchOpen())

                mSearchView.hide(true);

            }

        }


    }

    @Subscribe
    public void onContactDetailsEvent(final ContactDetailsEvent contactDetailsEvent) {

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onContactDetailsEvent received");

        //Remove the focus of the searchview
        clearSearchViewFocus();

        // The overlay starts fading in before the sheet is created and shown.
        showDimmedBackground();

        BottomSheetDialogFragment contactdetailFragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        // The contact's URI, lookup key, id and display name travel in the arguments bundle, which
        // Android keeps when the sheet is recreated.
        args.putParcelable("contactdetail_bundle_contacturi", contactDetailsEvent.contact.getContactUri());
        args.putString("contactdetail_bundle_contactlookupkey", contactDetailsEvent.contact.getContactLookupKey());
        args.putLong("contactdetail_bundle_contactid", contactDetailsEvent.contact.getContactId());
        args.putString("contactdetail_bundle_contactdisplayname", contactDetailsEvent.contact.getDisplayName());
        contactdetailFragment.setArguments(args);
        contactdetailFragment.show(getFragmentManager(), contactdetailFragment.getTag());

    }

    private void showDimmedBackground() {

        // The overlay only exists after onCreateView, so a null view skips the animation.
        if (contactsholderDimBackgroundView != null) {

            contactsholderDimBackgroundView.startAnimation(fadeInAnimation);

        }

    }

    private void hideDimmedBackground() {

        if (contactsholderDimBackgroundView != null) {

            contactsholderDimBackgroundView.startAnimation(fadeOutAnimation);

        }

    }

    @Subscribe
    public void onContactDetailFragmentDismissedEvent(ContactDetailFragmentDismissedEvent dismissedEvent) {

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onContactDetailFragmentDismissedEvent()");

        // The fade-out listener sets the overlay to GONE once the animation ends.
        hideDimmedBackground();


    }

    @Override
    public boolean onBackPressed() {

        // Back is consumed only when this fragment is visible and search is open: search closes
        // and true is returned. In every other case false is returned, so this fragment does not
        // handle the press.
        if (getUserVisibleHint()) {

            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - Contacts In Foreground");

            if (mSearchView != null) {

                if (mSearchView.isSearchOpen()) {

                    mSearchView.hide(true);

                    return true;

                }

            }


        }


        return false;

    }

    // Selects the requested tab on the UI thread
    @Subscribe
    public void onCallNavigationEvent(final CallNavigationEvent event) {


        // A @Subscribe method with no thread mode runs on the thread that posted the event, so tab
        // selection is moved onto the UI thread. A position with no tab gives null and is ignored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (contactTabs != null) {

                    TabLayout.Tab tab = contactTabs.getTabAt(event.position);
                    if (tab != null) {

                        tab.select();

                    }

                }

            }
        });

    }


}
