/*
 * Lets the user view and edit the router's port forwarding rules and its on/off state, then save
 * them to the router. On start it registers on the EventBus and asks the API for the current
 * settings; the reply fills the RecyclerView adapter and the switch. Rules are added or edited in
 * a reveal-animated dialog whose fields are checked by validateRule, and a long press starts a
 * multi-select mode whose positions are kept in deleteList and shown in the toolbar title and
 * actions. The done action turns the adapter's rules and the enabled flag into a
 * SetPortForwardingSettingsRequest, and the response event hides the progress icon and prompts the
 * user. The settingsModified flag is shared by these paths and decides whether saving sends
 * anything, whether back asks to discard, and whether onStart reloads.
 */
package garradex.cioffi.settings.admin.router;

import beam.cioffiapilib.api.APIResult;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetPortForwardingSettingsResponse;
import beam.cioffiapilib.api.SetPortForwardingSettingsRequest;
import beam.cioffiapilib.events.GetPortForwardingSettingsResponseEvent;
import beam.cioffiapilib.events.SetPortForwardingSettingsResponseEvent;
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
import garradex.buslogic.events.PortForwardingSettingsDialogEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.events.TouchHelperSwipeEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.InputFilters;
import garradex.buslogic.utils.StringUtils;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;
import garradex.cioffi.settings.recyclerItem.PortForwardingRuleRecyclerItem;
import garradex.cioffi.settings.touchHelper.PortForwardingRecyclerAdapterTouchHelper;
import garradex.cioffi.settings.touchHelper.SettingsTouchHelper;
import garradex.cioffi.utils.AlertUtils;

/**
 * Router port forwarding settings.
 *
 * Shows the current rules and the enabled state, lets the user add,
 * edit and delete rules through a dialog with a reveal animation,
 * and sends the rules to the router when done.
 */

public class AdminSettingsRouterPortForwardingFragment extends Fragment implements
        RecyclerItemSelectedListener, BackPressedListener {

    private static final String TAG = AdminSettingsRouterPortForwardingFragment.class.getSimpleName();
    /**
     * Mirrors the switch state; it is what the save request sends, and a settings response
     * overwrites it.
     */
    private boolean enabled = false;
    private PortForwardingRecyclerAdapterTouchHelper portForwardingRecyclerAdapter;
    /**
     * Upper bound on rules checked by the add button: with 29 rules the dialog opens, with 30 an
     * alert is posted instead.
     */
    private static final int MAX_NUM_PORTFORWARDINGRULES = 30;
    /**
     * The most recently created rule dialog, used by the bus event that asks for the open dialog
     * to be dismissed.
     */
    private AlertDialog alertRule;
    /**
     * Fields of the most recently opened dialog; validateRule, the text watchers and the dialog
     * bus event all read these shared references.
     */
    private TextInputLayout tiSourcePort, tiDestPort, tiIPAddress;
    private static final int MAX_PORT_VALUE = 65535;
    private SwitchCompat swPortForwardingEnabled;
    /**
     * Set by add, edit, delete, swipe and the switch row; it makes the done action send a request,
     * makes back show a discard prompt, and stops onStart from reloading over local edits.
     */
    private boolean settingsModified;
    private MenuItem menuActionDone, menuActionProgress, selectAllAction, deleteAction;
    /**
     * Adapter positions currently selected for deletion; created lazily by addToDeleteList, so it
     * can be null before the first selection.
     */
    private ArrayList<Integer> deleteList;
    private ActionBar settingsToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_router_portforwarding, container, false);
        // The host activity's support action bar, whose title shows the selection count.
        settingsToolbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        setHasOptionsMenu(true);

        RecyclerView portforwardingRulesRecyclerView = view.findViewById(R.id.rvPortForwardingRules);
        portforwardingRulesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        portforwardingRulesRecyclerView.setNestedScrollingEnabled(false);
        // Starts with an empty rule list that the settings response fills; this fragment is passed
        // as the selection listener, so its itemClicked and itemLongPressed receive taps and long
        // presses.
        portForwardingRecyclerAdapter = new PortForwardingRecyclerAdapterTouchHelper(
                getContext(), new ArrayList<PortForwardingRuleRecyclerItem>(),
                AdminSettingsRouterPortForwardingFragment.this);
        portforwardingRulesRecyclerView.setAdapter(portForwardingRecyclerAdapter);

        FloatingActionButton btnPortForwardingRuleAdd = view.findViewById(
                R.id.fabPortForwardRuleAdd);
        btnPortForwardingRuleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is checked when the button is pressed, so it reflects any adds and
                // deletes made so far.
                if (portForwardingRecyclerAdapter.getItemCount() < MAX_NUM_PORTFORWARDINGRULES)
                    showRuleInputDialog(-1);
                else
                    EventBus.getDefault().post(new UserAlertEvent(getString(R.string.error_alert_title),
                            getString(R.string.routersettings_error_max_portforwarding_rules)));
            }
        });

        // The SettingsTouchHelper callback wraps the same adapter and is attached through an
        // ItemTouchHelper, so gestures on rows act on the adapter that the save reads from.
        SettingsTouchHelper portForwardingRecyclerAdapterTouchHelper = new SettingsTouchHelper(
                portForwardingRecyclerAdapter, getContext());
        ItemTouchHelper touchHelper = new ItemTouchHelper(portForwardingRecyclerAdapterTouchHelper);
        touchHelper.attachToRecyclerView(portforwardingRulesRecyclerView);

        swPortForwardingEnabled = view.findViewById(R.id.swPortForwardingEnabled);
        LinearLayout llPortForwardingEnabled = view.findViewById(R.id.llPortForwardingEnabled);
        // The whole row handles the click; the switch is flipped in code and the new checked state
        // is read back into enabled, so the flag and the switch cannot drift apart through this
        // path.
        llPortForwardingEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsModified = true;
                swPortForwardingEnabled.setChecked(!swPortForwardingEnabled.isChecked());
                enabled = swPortForwardingEnabled.isChecked();
            }
        });

        return view;
    }

    /*
    * Show Dialog with Text Input fields
    * to add or update a port forwarding rule.
    * Uses a reveal animation
    * for opening/closing the dialog.
    **/
    private void showRuleInputDialog(final int position) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the view becomes the dialog's content through
        // setView rather than being attached to a layout here.
        View view = inflater.inflate(R.layout.dialog_portforwardingsettings_ruleinput, null);
        alertBuilder.setView(view);
        final AlertDialog thisDialog = alertBuilder.create();
        final CardView reveal_view = view.findViewById(R.id.revealView);
        Button btnOK = view.findViewById(R.id.btnOK);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        // The dialog's fields are stored in the shared fields, replacing those of any earlier
        // dialog.
        tiSourcePort = view.findViewById(R.id.tiSourcePort);
        tiDestPort = view.findViewById(R.id.tiDestPort);
        tiIPAddress = view.findViewById(R.id.tiIPAddress);
        tiSourcePort.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The IP error is cleared as well because the duplicate-rule error is shown on the
                // IP field, and a change to a port can make that error stale.
                tiSourcePort.setError(null);
                tiIPAddress.setError(null);
            }
        });

        tiDestPort.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same reason as the source port watcher: a new destination port can resolve a
                // duplicate error shown on the IP field.
                tiDestPort.setError(null);
                tiIPAddress.setError(null);
            }
        });

        tiIPAddress.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tiIPAddress.setError(null);
            }
        });

        // Prefill the fields when an existing rule is edited
        if (position != -1) {
            if(tiSourcePort.getEditText() != null)
                tiSourcePort.getEditText().setText(String.valueOf(portForwardingRecyclerAdapter.getItem(position).getSourcePort()));
            if(tiDestPort.getEditText() != null)
                tiDestPort.getEditText().setText(String.valueOf(portForwardingRecyclerAdapter.getItem(position).getDestPort()));
            if(tiIPAddress.getEditText() != null)
                tiIPAddress.getEditText().setText(portForwardingRecyclerAdapter.getItem(position).getIpAddress());
        }

        // setFilters replaces every filter on the field with the single IP filter. Because it is
        // set after the prefill, the stored address is written without passing through this
        // filter.
        InputFilter[] IP = new InputFilter[1];
        IP[0] = InputFilters.getIPFilter();
        if(tiIPAddress.getEditText() != null)
            tiIPAddress.getEditText().setFilters(IP);

        // Success means validateRule passed, which guarantees both port texts are non-empty
        // numbers from 1 to 65535, so the Integer.parseInt calls below cannot fail. On failure the
        // dialog stays open with the errors shown.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validate Rule
                if(!validateRule(tiSourcePort, tiDestPort, tiIPAddress))
                    return;
                settingsModified = true;
                PortForwardingRuleRecyclerItem rule = new PortForwardingRuleRecyclerItem(
                        tiIPAddress.getEditText().getText().toString(),
                        Integer.parseInt(tiSourcePort.getEditText().getText().toString()),
                        Integer.parseInt(tiDestPort.getEditText().getText().toString())
                );

                // Update an existing rule, else add a new rule
                if (position != -1)
                    portForwardingRecyclerAdapter.updateItem(position, rule);
                else
                    portForwardingRecyclerAdapter.addItem(rule);

                // The dialog is dismissed only when the unreveal animation ends, so the card is
                // seen closing before the window goes away.
                Revealator.unreveal(reveal_view)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                thisDialog.dismiss();
                            }
                        })
                        .start();
            }
        });

        // Cancel discards the field contents and leaves settingsModified unchanged.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Revealator.unreveal(reveal_view)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                thisDialog.dismiss();
                            }
                        })
                        .start();
            }
        });

        // alertRule is assigned before show(). The OK and Cancel end actions dismiss the dialog
        // they belong to, whichever dialog the field refers to at that moment.
        alertRule = thisDialog;
        // The reveal is started from the show listener so the card belongs to the shown window
        // when the animation begins; if it throws, the error is logged and the dialog stays
        // visible without animation.
        alertRule.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    Revealator.reveal(reveal_view)
                            .start();
                } catch(Exception e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
                }
            }
        });

        if(alertRule.getWindow() != null) {
            // A transparent window background leaves only the revealing card visible instead of
            // the default dialog frame.
            alertRule.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertRule.show();
    }

    /*
    * Validate the PortForwarding rule
    * and set the error on invalid fields.
    **/
    private boolean validateRule(
            TextInputLayout tiSourcePort, TextInputLayout tiDestPort, TextInputLayout tiIPAddress) {
        // Every field is checked before returning, so all invalid fields get their error at once
        // rather than only the first.
        boolean validate = true;

        if (tiIPAddress != null) {
            // The IP text must fully match the StringUtils.IP_ADDRESS pattern, since matches()
            // tests the whole input and not a substring.
            if (!StringUtils.IP_ADDRESS.matcher(tiIPAddress.getEditText().getText()).
                    matches()) {
                tiIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
                validate = false;
            }
        }

        if (tiSourcePort != null) {
            if (tiSourcePort.getEditText().getText().length() == 0) {
                tiSourcePort.setError(getText(R.string.settings_error_invalid_port));
                validate = false;
            } else if (Long.parseLong(String.valueOf(tiSourcePort.getEditText().getText())) > MAX_PORT_VALUE
                    || Long.parseLong(String.valueOf(tiSourcePort.getEditText().getText())) < 1) {
                tiSourcePort.setError(getText(R.string.settings_error_invalid_port));
                validate = false;
            }
        }

        if (tiDestPort != null) {
            if (tiDestPort.getEditText().getText().length() == 0) {
                tiDestPort.setError(getText(R.string.settings_error_invalid_port));
                validate = false;
            } else if (Long.parseLong(String.valueOf(tiDestPort.getEditText().getText())) > MAX_PORT_VALUE
                    || Long.parseLong(String.valueOf(tiDestPort.getEditText().getText())) < 1) {
                tiDestPort.setError(getText(R.string.settings_error_invalid_port));
                validate = false;
            }
        }

        // The duplicate check runs only once every field is valid, because building the rule
        // parses the port texts as ints. Its error goes on the IP field, which the port watchers
        // also clear.
        if (validate) {
            PortForwardingRuleRecyclerItem rule = new PortForwardingRuleRecyclerItem(
                    tiIPAddress.getEditText().getText().toString(),
                    Integer.parseInt(tiSourcePort.getEditText().getText().toString()),
                    Integer.parseInt(tiDestPort.getEditText().getText().toString())
            );

            boolean isDuplicate = portForwardingRecyclerAdapter.isDuplicateRule(rule);
            if (isDuplicate) {
                tiIPAddress.setError(getText(R.string.settings_rule_error_already_exists));
                validate = false;
            }
        }

        return validate;
    }

    /*
    * Inflate the menu items to set the
    * menu_settings icon actions.
    **/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu, so the settings menu items are not
        // added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);
        // A menu item with an action view does not send its clicks to onOptionsItemSelected, so
        // the view's click is forwarded there manually.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform the same function as menuActionDone
                onOptionsItemSelected(menuActionDone);
            }
        });

        selectAllAction = menu.findItem(R.id.action_selectall);
        deleteAction = menu.findItem(R.id.action_delete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:
                // With no changes nothing is sent; the SettingsTransactionEvent is posted at once.
                if (!settingsModified) {
                    EventBus.getDefault().post(new SettingsTransactionEvent(
                            // Handle SettingsFragment
                            3));
                    return true;
                }

                // If any of the fields of this Settings Fragment have been modified
                GetPortForwardingSettingsResponse.entries[] entries =
                        new GetPortForwardingSettingsResponse.entries[portForwardingRecyclerAdapter.getItemCount()];

                // Entries are built in adapter order, so the rules are sent in the order they are
                // listed on screen.
                for (int i = 0; i < portForwardingRecyclerAdapter.getItemCount(); i++) {
                    PortForwardingRuleRecyclerItem item_pf =
                            portForwardingRecyclerAdapter.getItem(i);
                    entries[i] = new GetPortForwardingSettingsResponse.entries();
                    entries[i].fromport = item_pf.getSourcePort();
                    entries[i].toport = item_pf.getDestPort();
                    entries[i].ipaddress = item_pf.getIpAddress();
                }

                // The enabled flag and every listed rule are sent together. The progress icon
                // replaces the done icon until onSetPortForwardingSettingsResponseEvent calls
                // showProgress(false).
                APIManager.request(new SetPortForwardingSettingsRequest(new APIRequest.header(API.SETPORTFORWARDINGSETTINGS_REQUEST, 1),
                        enabled, entries));
                showProgress(true);
                return true;
            case R.id.action_selectall:
                // Select all inverts the whole selection; see changeToolbar case 4.
                changeToolbar(4);
                return true;
            case R.id.action_delete:
                // Delete removes the selected rules; see changeToolbar case 5.
                changeToolbar(5);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    * Toggles the progression to
    * display and hide the relevant
    * progress indicated icons.
    **/
    private void showProgress(boolean show) {
        // Only the progress item is null-checked, since both menu items come from the same
        // inflate; before the menu exists the call does nothing.
        if (menuActionProgress != null) {
            if (show) {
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
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onDestroy");
        // Clears any leftover selection highlight and the title count when the fragment goes away.
        resetHighlightedItems();
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        ((CioffiActivity)getActivity()).addBackPressedListener(this);
        // Registration comes before the request so that the settings response event cannot arrive
        // while the fragment is not subscribed.
        EventBus.getDefault().register(this);

        // Request the current port forwarding settings, once this screen listens for the reply,
        // unless there are unsaved local changes
        if (!settingsModified)
            APIManager.request(new APIRequest(new
                APIRequest.header(131, 1)));
    }

    @Override
    public void onStop() {
        // Unregistering here means API responses and bus events that arrive while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
        ((CioffiActivity)getActivity()).removeBackPressedListener(this);
        // Toggle all items and clear items
        resetHighlightedItems();
        super.onStop();
    }

    /*
    * Interface method
    **/
    @Override
    public void itemClicked(int previousSelectedPosition) {
        // If there is no item selected, then display the dialog to edit/add routes else
        // Mark the item as highlighted
        if (deleteList == null || deleteList.size() <= 0) {
            // Outside selection mode a tap opens the edit dialog prefilled from the tapped rule.
            showRuleInputDialog(previousSelectedPosition);
        } else {
            if (deleteList.contains(previousSelectedPosition)) {
                // Normal Item - not highlighted
                deleteList.remove(deleteList.indexOf(previousSelectedPosition));
                portForwardingRecyclerAdapter.toggleItemSelection(previousSelectedPosition, false);
            } else {
                // Selected item - show highlight
                addToDeleteList(previousSelectedPosition);
            }
            updateTitleSelectionCount();
        }
    }

    @Override
    public void itemLongPressed(int position) {
        // Show the selection actions in the toolbar
        // and toggle the highlight of the item
        changeToolbar(3);
        // A long press on a row that is already selected unselects it, using the same value
        // removal as itemClicked.
        if (deleteList != null && deleteList.contains(position)) {
            // Normal Item - not highlighted
            deleteList.remove(deleteList.indexOf(position));
            portForwardingRecyclerAdapter.toggleItemSelection(position, false);
            updateTitleSelectionCount();
        } else // Selected item - show highlight
            addToDeleteList(position);
    }

    /*
    * Helper method to change the feature
    * icons on the Toolbar
    **/
    private void changeToolbar(int action) {
        // The action codes are used only inside this fragment: 3 shows the selection actions, 4
        // toggles select all, 5 deletes, 6 clears the selection, 0 hides the actions, 1 and 2 set
        // the select all icon.
        switch (action) {
            case 3:
                // Add Delete and Select All action items to the action bar
                selectAllAction.setVisible(true);
                deleteAction.setVisible(true);
                break;
            case 4:
                // Invert the selection for select all
                if (deleteList.size() == portForwardingRecyclerAdapter.getItemCount()) {
                    portForwardingRecyclerAdapter.toggleAll(false);
                    deleteList.clear();
                } else {
                    deleteList.clear();
                    portForwardingRecyclerAdapter.toggleAll(true);
                    for (int i = 0; i < portForwardingRecyclerAdapter.getItemCount(); i++) {
                        // Mark all the items in the list as highlighted
                        addToDeleteList(i);
                    }
                }
                // Needed mainly for the unselect branch, since toggleAll and clear do not refresh
                // the title and icons by themselves.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update the counter for number of selected items
                        updateTitleSelectionCount();
                    }
                });
                break;
            case 5:
                // Rules have been altered
                settingsModified = true;
                // Delete selected rules
                if (deleteList != null && deleteList.size() > 0) {
                    // Sorted so the loop below can remove from the highest position down. With
                    // selection [4, 1, 2] it removes 4, then 2, then 1, so the lower positions are
                    // removed last and still point at the rules they were recorded for, assuming
                    // the adapter shifts later items down as a list removal does.
                    Collections.sort(deleteList);
                    // Remove from the last-index to the first-index
                    for (int i = deleteList.size() - 1; i >= 0; i--) {
                        int position = deleteList.get(i);
                        portForwardingRecyclerAdapter.removeItem(position);
                    }
                }

                // Cleared after the removals because the stored positions no longer match the
                // adapter's contents.
                if (deleteList != null)
                    deleteList.clear();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update the counter for number of selected items
                        updateTitleSelectionCount();
                    }
                });

                break;
            case 6:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toggle all items and clear items
                        resetHighlightedItems();
                    }
                });
                break;
            case 0:
                if (selectAllAction.isVisible()) // Hide Select All
                    selectAllAction.setVisible(false);
                if (deleteAction.isVisible()) // Hide Delete Action
                    deleteAction.setVisible(false);
                break;
            case 1:
                // Everything has been selected
                selectAllAction.setIcon(R.drawable.ic_select_off_white_24dp); // Uncheck
                break;
            case 2:
                // Only some is selected
                // set Checkbox to Select All
                selectAllAction.setIcon(R.drawable.ic_select_all_white_24dp); // Check
                break;
            default:
                break;
        }
    }

    private void addToDeleteList(int position) {
        if (deleteList == null)
            deleteList = new ArrayList<>();
        // The caller decides whether the position is already present; itemClicked and
        // itemLongPressed check with contains first, and select all clears the list first.
        deleteList.add(position);
        portForwardingRecyclerAdapter.toggleItemSelection(position, true);
        updateTitleSelectionCount();
    }

    /*
    * Helper method to change the feature
    * icons on the Toolbar depending on the actions triggered
    **/
    private void updateTitleSelectionCount() {
        // Example: with 3 of 5 rules selected the title is "3" followed by the selected text, and
        // case 2 shows the select all icon; selecting all 5 gives case 1 and the unselect icon.
        if (deleteList != null && deleteList.size() > 0)
            settingsToolbar.setTitle(deleteList.size() + getString(
                    R.string.general_text_selected));
        else
            // Reset the label back to the original
            settingsToolbar.setTitle(getText(R.string.settings_title_portforwarding).toString());

        // An empty list hides both actions. A null list skips that branch and falls through to
        // case 2, so it only resets the icon.
        if (deleteList != null && deleteList.size() <= 0) {
            // remove select all and delete action
            changeToolbar(0);
        } else {
            if (deleteList != null && deleteList.size() == portForwardingRecyclerAdapter.getItemCount()) {
                // reset checkbox to Uncheck
                changeToolbar(1);
            } else {
                // reset checkbox to Check All
                changeToolbar(2);
            }
        }
    }

    /*
    * Toggle all items and clear items
    **/
    private void resetHighlightedItems() {
        // Acts only while something is selected, so with no selection it leaves the title and
        // toolbar as they are.
        if (deleteList != null && deleteList.size() > 0) {
            portForwardingRecyclerAdapter.toggleAll(false);
            deleteList.clear();
            updateTitleSelectionCount();
        }
    }

    /**
     * The response's entries, when it has any, replace the rules listed. If portforwarding is
     * null, both the list and the switch stay as they are.
     */
    private void updateRuleListAndState(GetPortForwardingSettingsResponse portForwardingSettingsResponse) {
        if (portForwardingSettingsResponse.portforwarding != null) {
            if (portForwardingSettingsResponse.portforwarding.entries != null
                    && portForwardingSettingsResponse.portforwarding.entries.length > 0) {
                // Rows are removed from the front until the adapter is empty, then the response's
                // rules are added in the order received.
                while (portForwardingRecyclerAdapter.getItemCount() > 0)
                    portForwardingRecyclerAdapter.removeItem(0);
                for (GetPortForwardingSettingsResponse.entries rule : portForwardingSettingsResponse.portforwarding.entries) {
                    portForwardingRecyclerAdapter.addItem(new PortForwardingRuleRecyclerItem(
                            rule.ipaddress,
                            rule.fromport,
                            rule.toport
                    ));
                }

            }
            // The switch and flag follow the response even when it holds no entries and the old
            // list is kept.
            enabled = portForwardingSettingsResponse.portforwarding.enabled;
            swPortForwardingEnabled.setChecked(enabled);
        }
    }

    /*
    * When back is pressed, a selection is cleared first.
    * Otherwise, if the user changed any settings since the
    * last save, a discard prompt is shown before closing.
    *
    * @return true if isVisible() and getUserVisibleHint() == true else False
    *
    **/
    @Override
    public boolean onBackPressed() {
        // Back is handled only while this fragment is shown; otherwise false lets other back
        // listeners act.
        if (getUserVisibleHint() && isVisible()) {
            // The first back press only ends selection mode and leaves the screen open.
            if (deleteList != null && deleteList.size() > 0) {
                // Toggle all items and clear items
                portForwardingRecyclerAdapter.toggleAll(false);
                deleteList.clear();
                updateTitleSelectionCount();
                return true;
            }
            if (settingsModified) {
                // Settings have been modified, and the user has not yet saved the settings
                // Show prompt asking to discard
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG,
                        "Back Pressed - SettingsTransaction in Foreground");
                // The transaction event is posted from the runnable given to the discard dialog
                // instead of directly.
                AlertUtils.showDiscardDialog(getActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new SettingsTransactionEvent(
                                        // Handle SettingsFragment
                                        3));
                            }
                        });
            } else {
                // Settings have not been modified
                // Close the current transaction
                EventBus.getDefault().post(new SettingsTransactionEvent(
                        // Handle SettingsFragment
                        3));
            }
            return true;
        }
        return false;
    }

    @Subscribe
    public void onSettingsBackPressedEvent(SettingsBackPressedEvent settingsBackPressedEvent) {
        // EventBus subscribers declared with a plain @Subscribe run on the posting thread, so the
        // back handling is moved to the UI thread before it touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /*
    * Various Subscribe Events from the Bus
    **/
    @Subscribe
    public void onGetPortForwardingSettingsResponseEvent(final GetPortForwardingSettingsResponseEvent getPortForwardingSettingsResponseEvent) {
        // The rule list and switch are updated on the UI thread because the event can be posted
        // from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRuleListAndState(getPortForwardingSettingsResponseEvent.getPortForwardingSettingsResponse);
            }
        });
    }

    @Subscribe
    public void onSetPortForwardingSettingsResponseEvent(final SetPortForwardingSettingsResponseEvent setPortForwardingSettingsResponseEvent) {
        // Both branches hide the progress icon. Only a SUCCESS result leads to the restart prompt,
        // whose runnable posts the transaction event; any other result shows the general failure
        // alert and leaves the screen as it is.
        if (setPortForwardingSettingsResponseEvent.setPortForwardingSettingsResponse.header.result
                == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    // Prompt restart
                    AlertUtils.showRestartPrompt(
                            getContext(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new SettingsTransactionEvent(
                                            // Handle SettingsFragment
                                            3));
                                }
                            });
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    // Display OK Alert Dialog
                    AlertUtils.showOKDialog(
                            getContext(),
                            getString(R.string.error_alert_title),
                            getString(R.string.api_error_general_failure));
                }
            });
        }
    }

    /*
    * Settings Touch Helper Swipe Event
    **/
    @Subscribe
    public void onSettingsTouchHelperSwipeEvent(TouchHelperSwipeEvent settingsTouchHelperSwipeEvent) {
        // Runs on the posting thread and only sets the flag, so any swipe reported this way counts
        // as an unsaved change.
        settingsModified = true;
    }

    /*
    * Rule dialog actions requested over the bus
    **/
    @Subscribe
    public void onPortForwardingSettingsDialogEvent(final PortForwardingSettingsDialogEvent portForwardingSettingsDialogEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Action 1 dismisses the current rule dialog if it is showing, 0 opens an empty
                // add dialog, and 2 marks all three fields of the most recently opened dialog as
                // invalid; other values do nothing.
                switch (portForwardingSettingsDialogEvent.action) {
                    case 1:
                        if (alertRule != null && alertRule.isShowing())
                            alertRule.dismiss();
                        break;
                    case 0:
                        showRuleInputDialog(-1);
                        break;
                    case 2:
                        tiIPAddress.setError(
                                getText(R.string.settings_rule_error_already_exists));
                        tiDestPort.setError(
                                getText(R.string.settings_error_invalid_port));
                        tiSourcePort.setError(
                                getText(R.string.settings_error_invalid_port));
                        break;
                }
            }
        });
    }
}
