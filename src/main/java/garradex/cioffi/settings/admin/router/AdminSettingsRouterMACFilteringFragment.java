/*
 * Edits a router's MAC filter list and its filtering mode (off, allow or block) and sends them
 * back through APIManager. On start it registers with EventBus and, unless there are unsaved
 * edits, asks for the current settings; the response handler refills the list and checks the
 * matching radio button. Entries are added or edited in a dialog, and long-pressed rows build a
 * selection that the toolbar's select-all and delete actions work on. The done action sends every
 * listed address with the mode and shows a progress item until the set response arrives. The
 * settingsModified flag is raised by each edit path and decides what done and back do.
 */
package garradex.cioffi.settings.admin.router;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetMacFilterSettingsResponse;
import beam.cioffiapilib.api.SetMacFilterSettingsRequest;
import beam.cioffiapilib.events.GetMacFilterSettingsResponseEvent;
import beam.cioffiapilib.events.SetMacFilterSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jaouan.revealator.Revealator;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.events.MacFilterSettingsDialogEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.events.TouchHelperSwipeEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.InputFilters;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;
import garradex.cioffi.settings.recyclerItem.MacFilterRecyclerItem;
import garradex.cioffi.settings.touchHelper.MacFilterRecyclerAdapterTouchHelper;
import garradex.cioffi.settings.touchHelper.SettingsTouchHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsRouterMACFilteringFragment extends Fragment implements RecyclerItemSelectedListener, BackPressedListener {

    private final static String TAG = AdminSettingsRouterMACFilteringFragment.class.getSimpleName();
    /**
     * The add button opens the dialog only while there are fewer than this many rows; at 30 or
     * more it posts a UserAlertEvent instead.
     */
    private static final int MAX_NUM_MACFILTERS = 30;

    private MenuItem selectAllAction;
    private MenuItem deleteAction;
    private MenuItem menuActionProgress;
    private MenuItem menuActionDone;
    private ActionBar settingsToolbar;

    private MacFilterRecyclerAdapterTouchHelper macFilterRecyclerAdapter;
    /**
     * Adapter positions of rows selected for deletion. It is created lazily by addToDeleteList, so
     * null means nothing has been selected yet. While it is non-empty, a tap toggles selection
     * instead of opening the edit dialog.
     */
    private ArrayList<Integer> deleteList;
    /**
     * Set by the radio group, the dialog's OK, deletion and swipe events. It is never cleared
     * here, so a failed save leaves the page marked as modified.
     */
    private boolean settingsModified;
    private RadioGroup rgMacFiltering;
    /**
     * The latest dialog and its input field, overwritten on each showRuleInputDialog call, so
     * event handlers can set errors on it or dismiss it.
     */
    private AlertDialog alertRule;
    private TextInputLayout tiMacAddress;
    /**
     * Filtering mode sent with the set request: 0 off, 1 allow, 2 block, matching the three radio
     * buttons. Both the radio listener and the get response write it.
     */
    private int state = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vRulesList = inflater.inflate(R.layout.fragment_settings_router_macfiltering, container, false);

        // The host is assumed to be an AppCompatActivity; its action bar shows the page title or
        // the selection count.
        settingsToolbar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        //Tell the activity we have menu items to add
        setHasOptionsMenu(true);

        rgMacFiltering = vRulesList.findViewById(R.id.rgMacFiltering);

        RecyclerView rvMacFilters = vRulesList.findViewById(R.id.rvMacFilters);
        rvMacFilters.setLayoutManager(new LinearLayoutManager(getContext()));

        rvMacFilters.setNestedScrollingEnabled(false);

        // The adapter starts empty and is filled when the get response arrives.
        macFilterRecyclerAdapter = new MacFilterRecyclerAdapterTouchHelper(getContext(), new ArrayList<MacFilterRecyclerItem>(), this);
        rvMacFilters.setAdapter(macFilterRecyclerAdapter);

        FloatingActionButton addButton = vRulesList.findViewById(R.id.fabMacFilterAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (macFilterRecyclerAdapter.getItemCount() < MAX_NUM_MACFILTERS) {
                    // A position of -1 tells showRuleInputDialog to create a new entry rather than
                    // edit one.
                    showRuleInputDialog(-1);
                } else {
                    EventBus.getDefault().post(new UserAlertEvent(getString(R.string.error_alert_title), getString(R.string.routersettings_error_max_mac_filters)));
                }
            }
        });

        // Swipe gestures on the rows are handled by SettingsTouchHelper acting on the same
        // adapter.
        SettingsTouchHelper touchHelper = new SettingsTouchHelper(macFilterRecyclerAdapter, getContext());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
        itemTouchHelper.attachToRecyclerView(rvMacFilters);


        // Each case compares against the stored state, so checking the button that is already
        // current does not mark the page modified. updateRuleListAndState depends on this: it
        // assigns state before calling check, so a response with state 2 checks Block, this
        // listener sees state == 2, and settingsModified stays false.
        rgMacFiltering.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rgMacFilteringOff:
                        if (state != 0) {
                            settingsModified = true;
                        }
                        state = 0;
                        break;
                    case R.id.rgMacFilteringAllow:
                        if (state != 1) {
                            settingsModified = true;
                        }
                        state = 1;
                        break;
                    case R.id.rgMacFilteringBlock:
                        if (state != 2) {
                            settingsModified = true;
                        }
                        state = 2;
                        break;
                }
            }
        });

        return vRulesList;
    }

    /**
     * Builds and shows the add/edit dialog. A position of -1 adds a new entry; any other value
     * edits that adapter row and pre-fills its address. The dialog closes only through OK with
     * valid input or through Cancel, each after the unreveal animation.
     */
    private void showRuleInputDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.dialog_macfiltersettings_ruleinput, null);
        builder.setView(view);
        final AlertDialog thisDialog = builder.create();

        final CardView revealView = view.findViewById(R.id.revealView);

        final Button btnOK = view.findViewById(R.id.btnOK);
        final Button btnCancel = view.findViewById(R.id.btnCancel);

        tiMacAddress = view.findViewById(R.id.tiMacAddress);

        if (tiMacAddress.getEditText() != null) {
            tiMacAddress.getEditText().setSingleLine();

            // The filters run in array order, so AllCaps upper-cases the text before the MAC
            // filter from InputFilters sees it.
            InputFilter[] filters=new InputFilter[2];
            filters[0]= new InputFilter.AllCaps();
            filters[1] = InputFilters.getMACFilter();
            tiMacAddress.getEditText().setFilters(filters);

            tiMacAddress.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable etStandardEditableText) {
                    //Remove any existing errors
                    tiMacAddress.setError(null);
                }
            });
        }

        if (position != -1) {
            tiMacAddress.getEditText().setText(macFilterRecyclerAdapter.getItem(position).getMacAddress());
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input leaves the dialog open with the error set by validateRule. Valid
                // input marks the page modified and replaces or appends the row before closing.
                if (validateRule(tiMacAddress)) {
                    settingsModified = true;

                    MacFilterRecyclerItem macFilterRecyclerItem = new MacFilterRecyclerItem(tiMacAddress.getEditText().getText().toString());

                    if (position != -1) {
                        macFilterRecyclerAdapter.updateItem(position, macFilterRecyclerItem);
                    } else {
                        macFilterRecyclerAdapter.addItem(macFilterRecyclerItem);
                    }

                    // Dismissal waits for the unreveal animation's end action, so the card
                    // animates out before the dialog disappears.
                    Revealator.unreveal(revealView).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                thisDialog.dismiss();
                            }
                        }).start();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        thisDialog.dismiss();
                    }
                }).start();
            }
        });

        alertRule = thisDialog;
        // The reveal starts only once the dialog is shown. Any exception from the animation is
        // logged at WARN and the dialog stays open without it.
        alertRule.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
                }
            }
        });

        Window alertDialogWindow = alertRule.getWindow();

        if (alertDialogWindow != null) {
            // A transparent window background leaves only the revealed card visible.
            alertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertRule.show();
    }

    /**
     * Returns false and sets an error on the field when the text is shorter than 17 characters, or
     * when the adapter reports the entry as a duplicate. A 16-character entry therefore fails
     * before the duplicate check runs. A null layout skips both checks and passes.
     */
    private boolean validateRule(TextInputLayout editText) {
        if (editText != null) {
            if (editText.getEditText().getText().length() < 17) {
                editText.setError(getText(R.string.settings_error_invalid_mac_address));
                return false;
            } else if (macFilterRecyclerAdapter.isDuplicateRule(new MacFilterRecyclerItem(editText.getEditText().getText().toString()))) {
                editText.setError(getText(R.string.settings_rule_error_already_exists));
                return false;
            }
        }

        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops menu items added before this fragment, so only the settings menu
        // from this inflate remains.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        selectAllAction = menu.findItem(R.id.action_selectall);
        deleteAction = menu.findItem(R.id.action_delete);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // The done item carries an action view, which takes the click itself, so the click is
        // routed back into onOptionsItemSelected by hand.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_selectall:
                changeToolbar(4);
                return true;
            case R.id.action_delete:
                changeToolbar(5);
                return true;
            case R.id.action_done:
                if (settingsModified) {
                    // Copies every adapter row, in list order, into an entries array and sends it
                    // with the current state. Progress stays visible until
                    // onSetMacFilterSettingsResponseEvent hides it. With no edits, done just
                    // navigates back to the router settings.
                    GetMacFilterSettingsResponse.entries[] entries = new GetMacFilterSettingsResponse.entries[macFilterRecyclerAdapter.getItemCount()];

                    for (int i = 0 ; i < macFilterRecyclerAdapter.getItemCount() ; i++) {
                        MacFilterRecyclerItem item1 = macFilterRecyclerAdapter.getItem(i);
                        GetMacFilterSettingsResponse.entries entry = new GetMacFilterSettingsResponse.entries();
                        entry.macaddress = item1.getMacAddress();
                        entries[i] = entry;
                    }

                    APIManager.request(new SetMacFilterSettingsRequest(new APIRequest.header(API.SETMACFILTERSETTINGS_REQUEST, 1), state, entries));
                    showProgress(true);
                } else {
                    //Just exit the page
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                }
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The null check covers calls made before onCreateOptionsMenu has run. The progress item and
     * the done item are swapped so only one shows at a time.
     */
    private void showProgress(boolean fShow) {
        if (menuActionProgress != null) {
            if (fShow) {
                menuActionDone.setVisible(false);
                menuActionProgress.setVisible(true);
            } else {
                menuActionDone.setVisible(true);
                menuActionProgress.setVisible(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onDestroy");
        // Any selection is cleared and the title restored before the fragment goes away.
        resetHighlightedItems();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((CioffiActivity) getActivity()).addBackPressedListener(this);
        // Registration here is paired with the unregister in onStop, so events arrive only while
        // the fragment is started.
        EventBus.getDefault().register(this);

        // Request the current MAC filter settings
        if (!settingsModified)
            APIManager.request(new APIRequest(new APIRequest.header(API.GETMACFILTERSSETTINGS_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        ((CioffiActivity) getActivity()).removeBackPressedListener(this);

        resetHighlightedItems();
        super.onStop();
    }

    /**
     *
     * Recycler item callbacks
     *
     */
    @Override
    public void itemClicked(int position) {
        // While a selection exists, a tap toggles that row's selection. Removing by
        // Integer.valueOf removes the position value rather than the element at that index. Once
        // the last row is deselected the list is empty, so the next tap opens the edit dialog
        // again.
        if (deleteList != null && deleteList.size() > 0) {

            if (deleteList.contains(position)) {
                deleteList.remove(Integer.valueOf(position));
                macFilterRecyclerAdapter.toggleItemSelection(position, false);
            } else {
                addToDeleteList(position);
            }

            updateTitleSelectionCount();
        } else {
            showRuleInputDialog(position);
        }
    }

    /**
     * A long press always shows the select-all and delete actions, then toggles the pressed row's
     * selection just as a tap does in selection mode.
     */
    @Override
    public void itemLongPressed(int position) {
        // Show all actions
        changeToolbar(3);

        if (deleteList != null && deleteList.contains(position)) {
            deleteList.remove(Integer.valueOf(position));
            macFilterRecyclerAdapter.toggleItemSelection(position, false);
            updateTitleSelectionCount();
        } else {
            addToDeleteList(position);
        }
    }

    /**
     *
     * Methods to update the toolbar actions and the selection
     *
     */
    private void changeToolbar(int action) {
        switch (action) {
            case 6: // reset all
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetHighlightedItems();
                    }
                });
                break;
            case 5: // delete
                // Deleting marks the page modified even when nothing is selected.
                settingsModified = true;
                if (deleteList != null && deleteList.size() > 0) {
                    // Sort array list into ascending order
                    Collections.sort(deleteList);

                    for (int i = deleteList.size() -1; i >= 0 ; i--) {
                        macFilterRecyclerAdapter.removeItem(deleteList.get(i));
                    }
                }

                if (deleteList != null) {
                    deleteList.clear();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleSelectionCount();
                    }
                });
                break;
            case 4: // toggle all
                // When every row is already selected, the selection is cleared. Otherwise the list
                // is emptied and refilled with each position from 0 up, so no position is added
                // twice.
                if (deleteList.size() == macFilterRecyclerAdapter.getItemCount()) {
                    macFilterRecyclerAdapter.toggleAll(false);
                    deleteList.clear();
                } else {
                    deleteList.clear();
                    macFilterRecyclerAdapter.toggleAll(true);

                    for (int i = 0; i < macFilterRecyclerAdapter.getItemCount(); i++) {
                        addToDeleteList(i);
                    }

                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleSelectionCount();
                    }
                });
                break;
            case 0: // hide all actions
                if (selectAllAction.isVisible()) {
                    selectAllAction.setVisible(false);
                }

                if (deleteAction.isVisible()) {
                    deleteAction.setVisible(false);
                }
                break;
            case 3: // show all actions
                selectAllAction.setVisible(true);
                deleteAction.setVisible(true);
                break;
            case 1: // show uncheck icon
                // The uncheck icon appears when all rows are selected, offering to deselect them.
                // The all-check icon appears otherwise.
                selectAllAction.setIcon(R.drawable.ic_select_off_white_24dp);
                break;
            case 2: // show all-check icon
                selectAllAction.setIcon(R.drawable.ic_select_all_white_24dp);
                break;
            default:
                //Do Nothing
        }
    }

    private void addToDeleteList(int position) {
        if (deleteList == null) {
            deleteList = new ArrayList<>();
        }

        deleteList.add(position);
        macFilterRecyclerAdapter.toggleItemSelection(position, true);
        updateTitleSelectionCount();
    }

    /**
     * The title becomes the count followed by the selected text, or the section name when nothing
     * is selected. The icon is then chosen from the selection size. For example, with 5 rows and 5
     * selected, command 1 sets the uncheck icon; with 2 selected, command 2 sets the all-check
     * icon; with an empty list, command 0 hides the actions. A null list falls through to command
     * 2.
     */
    private void updateTitleSelectionCount() {
        if (deleteList != null && deleteList.size() > 0) {
            //Update toolbar title
            settingsToolbar.setTitle(deleteList.size() + getString(R.string.general_text_selected));
        } else {
            settingsToolbar.setTitle(getText(R.string.routersettings_section_mac_filtering).toString());
        }

        if (deleteList != null && deleteList.size() <= 0) {
            changeToolbar(0);
        } else if (deleteList != null && deleteList.size() == macFilterRecyclerAdapter.getItemCount()) {
            changeToolbar(1);
        } else {
            changeToolbar(2);
        }
    }

    /**
     * Does nothing unless rows are selected, so the title is not reset needlessly.
     */
    private void resetHighlightedItems() {
        if (deleteList != null && deleteList.size() > 0) {
            macFilterRecyclerAdapter.toggleAll(false);
            deleteList.clear();
            updateTitleSelectionCount();
        }
    }

    private void updateRuleListAndState(GetMacFilterSettingsResponse macFilterSettingsResponse) {
        // Received entries, when there are any, replace the listed ones. A response without
        // macfiltering changes neither the list nor the state.
        if (macFilterSettingsResponse.macfiltering != null) {
            if (macFilterSettingsResponse.macfiltering.entries != null && macFilterSettingsResponse.macfiltering.entries.length > 0) {
                // Removing index 0 until the count reaches zero empties the adapter through its
                // own removal method before the received addresses are appended.
                while (macFilterRecyclerAdapter.getItemCount() > 0)
                    macFilterRecyclerAdapter.removeItem(0);
                for (GetMacFilterSettingsResponse.entries entries : macFilterSettingsResponse.macfiltering.entries) {
                    MacFilterRecyclerItem item = new MacFilterRecyclerItem(entries.macaddress);
                    macFilterRecyclerAdapter.addItem(item);
                }
            }

            // State is assigned before the radio button is checked, so the radio listener sees no
            // change and does not mark the page modified. A value other than 0, 1 or 2 is stored
            // but leaves the radio group unchanged.
            state = macFilterSettingsResponse.macfiltering.state;
            switch (state) {
                case 0:
                    rgMacFiltering.check(R.id.rgMacFilteringOff);
                    break;
                case 1:
                    rgMacFiltering.check(R.id.rgMacFilteringAllow);
                    break;
                case 2:
                    rgMacFiltering.check(R.id.rgMacFilteringBlock);
                    break;
            }
        }
    }

    /**
     *
     * Event methods
     *
     */
    @Override
    public boolean onBackPressed() {
        // Acts only while this fragment is visible. An active selection is cleared first;
        // otherwise unsaved edits bring up a discard dialog whose runnable leaves the page;
        // otherwise the page is left at once. Returning false lets the host handle the press.
        if (this.getUserVisibleHint() && this.isVisible()) { //fragment is on the front
            if (deleteList != null && deleteList.size() > 0) {
                macFilterRecyclerAdapter.toggleAll(false);
                deleteList.clear();
                updateTitleSelectionCount();
                return true;
            } else if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        //Just exit the page
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                    }
                });

                return true;
            } else {
                //Just exit the page
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));

                return true;
            }
        }
        return false;
    }

    /**
     *
     * EventBus methods
     *
     */
    @Subscribe
    public void onSettingsBackPressedEvent(SettingsBackPressedEvent event) {
        // EventBus delivers plain @Subscribe methods on the posting thread, so UI work is moved to
        // the main thread here and in the other handlers.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetMacFilterSettingsResponseEvent(GetMacFilterSettingsResponseEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results are applied through updateRuleListAndState, which leaves the list as it
                // is when the response has no entries.
                updateRuleListAndState(event.getMacFilterSettingsResponse);
            }
        });
    }

    @Subscribe
    public void onSetMacFilterSettingsResponseEvent(SetMacFilterSettingsResponseEvent event) {
        // The result is checked before switching threads. On success, progress is hidden and a
        // restart prompt is shown, and the page is left when its runnable runs. On failure an
        // error dialog appears and the edits stay in place, still marked modified.
        if (event.setMacFilterSettingsResponse.header.result == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showRestartPrompt(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            //Just exit the page
                            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                        }
                    });
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
                }
            });
        }
    }

    @Subscribe
    public void onSettingsTouchHelperSwipeEvent(TouchHelperSwipeEvent event) {
        // Any swipe event marks the page modified; the event's contents are not checked.
        settingsModified = true;
    }

    @Subscribe
    public void onMacFilterSettingsDialogEvent(final MacFilterSettingsDialogEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Action 0 opens the dialog pre-filled from row 0 and marks the address invalid.
                // Action 1 sets the duplicate error on the current input field. Any other action
                // closes the dialog if it is showing.
                if (event.action == 0) {
                    //Open alert dialog with error message
                    showRuleInputDialog(0);
                    tiMacAddress.setError(getText(R.string.settings_error_invalid_mac_address));
                } else if (event.action == 1) {
                    tiMacAddress.setError(getText(R.string.settings_rule_error_already_exists));
                } else {
                    if (alertRule != null && alertRule.isShowing()) {
                        alertRule.dismiss();
                    }
                }
            }
        });
    }
}
