/*
 * Hosts the call log screen: a two-tab pager that cannot be swiped, linked to a tab bar, plus a
 * toolbar whose delete, delete-all and select-all icons act on the call log through the event bus
 * and the API. onCreateView wires the toolbar icons, the pager, the tabs and a page listener. Each
 * page change updates the static selectedTab, the toolbar title and which icons show, and entering
 * the recent tab asks the API to clear the missed call count. Other components steer the toolbar
 * and tabs by posting CallLogToolbarEvent, CallLogToolbarTitleEvent and CallNavigationEvent, which
 * this fragment only receives between onStart and onStop. Deleting all call logs goes through a
 * confirmation dialog that is only offered while the TCP connection is up.
 */
package garradex.cioffi.call;

import beam.cioffiapilib.connection.TCPConnectionState;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.connection.ConnectionManager;

import com.google.android.material.tabs.TabLayout;
import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.CallLogToolbarEvent;
import garradex.buslogic.events.CallLogToolbarTitleEvent;
import garradex.buslogic.events.CallNavigationEvent;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.SwipeViewPager;
import garradex.cioffi.utils.AlertUtils;

/**
 * Container fragment for the call log, which holds the different call log categories tabs and the
 * edit tool bar.
 */
public class CallContainerFragment extends Fragment {

    private final static String TAG = CallContainerFragment.class.getSimpleName();

    /**
     * Contains the last selected tab, which is defaulted to 0.
     */
    public static int selectedTab = 0;

    /**
     * Held as a field so the OK and Cancel listeners, which are created before the dialog exists,
     * can dismiss it. It is replaced each time showDeleteAllPrompt runs.
     */
    private AlertDialog alertDeleteAll;
    private TabLayout callTabs;
    private Toolbar callToolbar;
    /**
     * These icons have their visibility switched by updateActionItems and onCallLogToolbarEvent,
     * and ivSelectAll also swaps between the select-all and select-off drawables.
     */
    private ImageView ivDeleteAll;
    private ImageView ivSelectAll;
    private ImageView ivDelete;

    /**
     * @return instance of CallContainerFragment
     */
    public static CallContainerFragment newInstance() {
        return new CallContainerFragment();
    }

    /**
     * Use this method to configure UI component setup
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callcontainer, container, false);

        LogManager.getInstance().log(Log.DEBUG, TAG, "onCreateView");

        // Find toolbar, delete- select all icons and setup listener
        callToolbar = view.findViewById(R.id.callToolbar);
        // The icons are looked up inside the toolbar view, so the toolbar layout must hold all
        // three ids or the listener setup below throws a NullPointerException.
        ivDeleteAll = callToolbar.findViewById(R.id.ivDeleteAll);
        ivSelectAll = callToolbar.findViewById(R.id.ivSelectAll);
        ivDelete = callToolbar.findViewById(R.id.ivDelete);

        ivDeleteAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirmation dialog is offered only in the connected state. Any other state
                // shows a warning asking the user to connect, and no request is sent.
                if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
                    showDeleteAllPrompt();
                } else {
                    AlertUtils.showOKDialog(getContext(), getString(R.string.alert_title_warning),
                            getString(R.string.general_error_please_connect));
                }
            }
        });

        // Delete and select-all only post toolbar events of types 5 and 4. onCallLogToolbarEvent
        // in this class reacts only to types 0 to 3, so these events reach it but change nothing
        // here.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Initiate the deletion of selected items
                EventBus.getDefault().post(new CallLogToolbarEvent(5));
            }
        });

        ivSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Select or deselect all items
                EventBus.getDefault().post(new CallLogToolbarEvent(4));
            }
        });

        ViewPager callViewPager = view.findViewById(R.id.callViewPager);
        // The cast below requires the layout to declare a SwipeViewPager, and any other ViewPager
        // would throw ClassCastException.
        if (callViewPager != null) {
            // Disable the swipe gesture
            ((SwipeViewPager) callViewPager).setPagingEnabled(false);
            callViewPager.setAdapter(new CallViewPagerAdapter(getChildFragmentManager()));
        }

        callTabs = view.findViewById(R.id.callTabs);
        // Linking creates the tabs from the adapter's pages, so setupTabs must run after this
        // call. Before it, getTabAt returns null and the icons would be skipped.
        callTabs.setupWithViewPager(callViewPager);
        // Init the icons of the tabs
        setupTabs();

        if (callViewPager != null) {
            // Add page change listener
            callViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onPageScrolled");
                }

                @Override
                public void onPageSelected(int position) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onPageSelected");

                    selectedTab = position;

                    // Check if the second call log tab is selected
                    if (position == CallTabBar.TABBAR_CALL_RECENT_POSITION) {
                        // The clear-missed-call-count request is sent every time the recent tab is
                        // entered, with no check of the connection state.
                        APIManager.request(new APIRequest(new APIRequest.header(API.CLEARMISSEDCALLCOUNT_REQUEST, 1)));
                    }

                    // setupWithViewPager added the TabLayout's own page listener before this one,
                    // so its selected tab already matches position when updateActionItems reads
                    // it.
                    updateActionItems();

                    // Update the toolbar title
                    callToolbar.setTitle(CallTabBar.getTabTitleResourceByPosition(position));

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onPageScrollStateChanged");
                }
            });
        }

        return view;
    }


    /**
     * Builds and shows a fresh confirmation dialog on each call. The reveal animation plays on
     * show, and Cancel runs the unreveal animation before dismissing. OK sends the delete-all
     * request and dismisses at once, without the exit animation.
     */
    private void showDeleteAllPrompt() {
        AlertDialog.Builder alertDeleteAllBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_call_log_delete_all, null);
        alertDeleteAllBuilder.setView(dialogView);
        // Because the dialog is cancelable, the back key dismisses it without the unreveal
        // animation and without sending any request.
        alertDeleteAllBuilder.setCancelable(true);

        final LinearLayout revealView = dialogView.findViewById(R.id.revealView);
        Button btnOK = dialogView.findViewById(R.id.btnOK);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete all call logs
                APIManager.request(new APIRequest(new APIRequest.header(API.DELETEALLCALLLOGS_REQUEST, 1)));
                // alertDeleteAll is assigned below, before show, so it is already set whenever
                // this click can happen.
                alertDeleteAll.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Revealator.unreveal(revealView)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissing from the end action lets the unreveal animation
                                // finish first, whereas dismissing straight away would cut it off.
                                alertDeleteAll.dismiss();
                            }
                        })
                        .start();
            }
        });

        alertDeleteAll = alertDeleteAllBuilder.create();
        alertDeleteAll.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A failed reveal is only logged as a warning, and the dialog itself is not
                // dismissed.
                try {
                    Revealator.reveal(revealView)
                            .start();
                } catch (Exception e) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
                }
            }
        });

        // Make the dialog window background transparent
        Window window = alertDeleteAll.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout define what is visible,
            // instead of the dialog's default background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Show the dialog
        alertDeleteAll.show();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onResume() {
        super.onResume();
        LogManager.getInstance().log(Log.DEBUG, TAG, "onResume");

    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onPause() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onPause");

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(Log.DEBUG, TAG, "onStart");

        // Registering here and unregistering in onStop limits event delivery to the started state.
        // EventBus throws if an object that is already registered registers again, and this
        // pairing keeps register and unregister balanced.
        EventBus.getDefault().register(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onDestroy");
        // This type 6 event is posted after onStop has unregistered this fragment, so the fragment
        // does not receive its own event. It is the same type that updateActionItems posts when
        // leaving the second tab.
        EventBus.getDefault().post(new CallLogToolbarEvent(6));
        super.onDestroy();
    }

    /**
     * Use this method to change the different action menu on the navigation bar menu
     */
    private void updateActionItems() {
        // Null check
        if (callTabs == null || ivDelete == null) {
            return;
        }

        // Only the second tab shows delete-all and select-all. Delete stays as it is until a type 3
        // event shows it.
        if (callTabs.getSelectedTabPosition() == 1) {
            ivDeleteAll.setVisibility(View.VISIBLE);
            ivSelectAll.setVisibility(View.VISIBLE);
        } else {
            // On any other tab, all three icons hide and a type 6 event is posted, so the edit
            // icons never stay visible on tab 0.
            ivDeleteAll.setVisibility(View.GONE);
            ivSelectAll.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            EventBus.getDefault().post(new CallLogToolbarEvent(6));
        }
    }

    /**
     * Call log tabs will represent as tab bar icons. This method use to setup the images and
     * content description
     */
    private void setupTabs() {
        // Null check
        if (callTabs == null) {
            return;
        }

        // Only positions 0 and 1 get an icon and a content description, and any further tab would
        // keep the defaults.
        TabLayout.Tab firstTab = callTabs.getTabAt(0);
        if (firstTab != null) {
            firstTab.setIcon(CallTabBar.getTabBarIconByPosition(0))
                    .setContentDescription(CallTabBar.getTabTitleResourceByPosition(0));
        }

        TabLayout.Tab secondTab = callTabs.getTabAt(1);
        if (secondTab != null) {
            secondTab.setIcon(CallTabBar.getTabBarIconByPosition(1))
                    .setContentDescription(CallTabBar.getTabTitleResourceByPosition(1));
        }
    }

    /**
     * Use this method to handle CallLogToolbarEvent
     * @param event CallLogToolbarEvent
     */
    @Subscribe()
    public void onCallLogToolbarEvent(final CallLogToolbarEvent event) {
        // @Subscribe uses EventBus's default posting thread mode, so this handler may run on a
        // background thread, and the view changes are moved to the UI thread. A detached fragment
        // has no activity, so the event is dropped.
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Types 0 and 3 switch between the two toolbar modes. Type 3 shows select-all and
                // delete and hides delete-all, while type 0 hides delete and shows delete-all.
                // Types 1 and 2 only swap the select-all image, and any other type is ignored.
                if (event.type == 0) {

                    ivSelectAll.setImageResource(R.drawable.ic_select_all_white_24dp);
                    ivDelete.setVisibility(View.GONE);
                    ivDeleteAll.setVisibility(View.VISIBLE);

                } else if (event.type == 1) {

                    ivSelectAll.setImageResource(R.drawable.ic_select_off_white_24dp);

                } else if (event.type == 2) {

                    ivSelectAll.setImageResource(R.drawable.ic_select_all_white_24dp);

                } else if (event.type == 3) {

                    ivSelectAll.setVisibility(View.VISIBLE);
                    ivDelete.setVisibility(View.VISIBLE);
                    ivDeleteAll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Use this method to handle CallLogToolbarTitleEvent
     * @param event CallLogToolbarTitleEvent
     */
    @Subscribe()
    public void onCallLogToolbarTitleEvent(final CallLogToolbarTitleEvent event) {
        // Null check
        if (callToolbar == null) {
            // callToolbar is null until onCreateView has run, so a title event arriving earlier is
            // dropped, not queued.
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callToolbar.setTitle(event.title);
            }
        });
    }

    /**
     * Use this method to handle CallNavigationEvent and navigate to call log from another view
     * @param event CallNavigationEvent
     */
    @Subscribe()
    public void onCallNavigationEvent(final CallNavigationEvent event) {
        // Select the tab on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null check
                if (callTabs != null) {
                    // Selecting a tab on a different page makes the linked pager change page,
                    // which fires onPageSelected and updates selectedTab, the icons and the title
                    // just as a user tap would. An out-of-range position gives a null tab, so
                    // nothing happens.
                    TabLayout.Tab tab = callTabs.getTabAt(event.position);

                    if (tab != null) {
                        // Trigger page selected
                        tab.select();
                    }
                }
            }
        });
    }
}
