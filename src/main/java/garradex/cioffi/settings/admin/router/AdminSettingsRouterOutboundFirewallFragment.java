/*
 * Lets an admin view and edit the router's outbound firewall: a mode (off, allow or block) chosen
 * by three radio buttons, and a list of up to 30 rules shown in a RecyclerView. On start it
 * requests the current settings. The reply arrives as an EventBus event, and
 * updateRuleListAndState fills the list and mode from it. Rules are added or edited in a
 * reveal-animated dialog that validates input before changing the adapter. Long-press selection,
 * collected in deleteList, drives the select-all and delete toolbar actions. The settingsModified
 * flag decides whether the done action sends a set request and whether back asks to discard
 * changes. Every event handler except the swipe one moves its work onto the UI thread.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetFirewallSettingsResponse;
import beam.cioffiapilib.api.SetFirewallSettingsRequest;
import beam.cioffiapilib.events.GetOutboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.SetOutboundFirewallSettingsResponseEvent;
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
import garradex.buslogic.events.FirewallSettingsInvalidateEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.events.TouchHelperSwipeEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.InputFilters;
import garradex.buslogic.utils.StringUtils;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;
import garradex.cioffi.settings.recyclerItem.FirewallRuleRecyclerItem;
import garradex.cioffi.settings.touchHelper.FirewallRecyclerAdapterTouchHelper;
import garradex.cioffi.settings.touchHelper.SettingsTouchHelper;
import garradex.cioffi.utils.AlertUtils;

/**
 * Passes itself to the adapter as the third constructor argument for item clicks and long presses.
 * It is registered with the host activity as a back-press listener only between onStart and
 * onStop.
 */
public class AdminSettingsRouterOutboundFirewallFragment extends Fragment
        implements RecyclerItemSelectedListener, BackPressedListener {
    private static final String TAG = AdminSettingsRouterOutboundFirewallFragment.class.getSimpleName();
    /**
     * Support action bar of the host activity. Its title switches between the screen title and the
     * number of selected rules.
     */
    private ActionBar settingsToolbar;

    private MenuItem menuActionDone;
    private MenuItem selectAllAction;
    private MenuItem deleteAction;

    private AlertDialog alertRule;
    /**
     * Views of the most recently built rule dialog. showRuleInputDialog reassigns them every time
     * it runs, so they stay null until the first dialog opens, and the invalidate handler acts on
     * whichever dialog was built last.
     */
    private ScrollView svFirewall;
    private TextInputLayout tiFirewallRuleIPAddress;
    private TextInputLayout tiPort;
    private TextInputLayout tiPortRangeFrom;
    private TextInputLayout tiPortRangeTo;
    private AppCompatRadioButton rgFirewallPortRange;
    private Spinner spFirewallProtocol;
    private TextView tvErrorText;
    /**
     * Mode radio group from the fragment layout. updateRuleListAndState checks one of its buttons
     * to show the mode the server reported.
     */
    private RadioGroup rgFirewall;
    /**
     * Progress item that replaces the done item while a set request is pending.
     */
    private MenuItem menuActionProgress;

    private FirewallRecyclerAdapterTouchHelper firewallRecyclerAdapter;
    /**
     * Becomes true on a mode change, a saved dialog, a delete or a swipe. It gates the fetch in
     * onStart, the request in the done action and the discard prompt on back.
     */
    private boolean settingsModified;
    /**
     * Adapter positions currently selected for deletion. addToDeleteList creates it lazily, so it
     * is null until the first selection; a non-empty list means selection mode is active.
     */
    private ArrayList<Integer> deleteList;
    /**
     * Firewall mode sent with the set request: 0 off, 1 allow, 2 block. These values match the
     * radio buttons and the switch in updateRuleListAndState.
     */
    private int state = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_router_outbound_firewall, container, false);
        // Assumes the host is an AppCompatActivity. The action bar is kept so that selection
        // changes can rewrite its title.
        settingsToolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Required so that onCreateOptionsMenu runs for this fragment and installs the done,
        // select-all and delete items.
        setHasOptionsMenu(true);

        RecyclerView rvFirewallRules = v.findViewById(R.id.rvFirewallOutboundRules);
        rvFirewallRules.setLayoutManager(new LinearLayoutManager(getContext()));

        rvFirewallRules.setNestedScrollingEnabled(false);
        // The adapter starts with an empty list; rules appear only when the server reply is
        // handled.
        rvFirewallRules.setAdapter(firewallRecyclerAdapter = new FirewallRecyclerAdapterTouchHelper(new ArrayList<>(), getContext(), this));
        FloatingActionButton fabFirewallRules = v.findViewById(R.id.fabFirewallRuleAdd);
        fabFirewallRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the list at 30 rules. With 29 rules the button opens an empty dialog
                // (position -1 means a new rule); with 30 it posts an alert instead.
                if (firewallRecyclerAdapter.getItemCount() < 30) {
                    showRuleInputDialog(-1);
                } else {
                    EventBus.getDefault().post(new UserAlertEvent(getString(R.string.error_alert_title),
                            getString(R.string.routersettings_error_max_firewall_rules)));
                }
            }
        });

        // Swipe and drag gestures are handled by SettingsTouchHelper over the same adapter the
        // list displays.
        SettingsTouchHelper touchHelperCallback = new SettingsTouchHelper(firewallRecyclerAdapter, getContext());
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(rvFirewallRules);

        rgFirewall = v.findViewById(R.id.rgFirewall);
        androidx.appcompat.widget.AppCompatRadioButton rgFirewallOff = v.findViewById(R.id.rgFirewallOff);
        androidx.appcompat.widget.AppCompatRadioButton rgFirewallAllow = v.findViewById(R.id.rgFirewallAllow);
        androidx.appcompat.widget.AppCompatRadioButton rgFirewallBlock = v.findViewById(R.id.rgFirewallBlock);

        // Each mode button changes state only when it becomes checked with a different value.
        // updateRuleListAndState assigns state before calling rgFirewall.check, so loading a
        // server state of 2 and checking Block finds state already 2 and leaves settingsModified
        // false.
        rgFirewallOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && state != 0) {
                    state = 0;
                    settingsModified = true;
                }
            }
        });
        rgFirewallAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && state != 1) {
                    state = 1;
                    settingsModified = true;
                }
            }
        });
        rgFirewallBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && state != 2) {
                    state = 2;
                    settingsModified = true;
                }
            }
        });

        return v;
    }

    /**
     * Opens the rule dialog. A position of -1 creates a new rule; any other value edits the
     * adapter item at that index, which is prefilled into the form. OK replaces or appends the
     * item only after validation passes.
     */
    private void showRuleInputDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the AlertDialog supplies the container once the view
        // is set.
        View v = inflater.inflate(R.layout.dialog_filrewallsettings_ruleinput, null);
        builder.setView(v);
        final AlertDialog thisDialog = builder.create();

        final CardView revealView = v.findViewById(R.id.revealView);
        Button btnOK = v.findViewById(R.id.btnOK);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        androidx.appcompat.widget.AppCompatRadioButton rgFirewallIPSingle = v.findViewById(R.id.rgFirewallIPSingle);
        androidx.appcompat.widget.AppCompatRadioButton rgFirewallIPAll = v.findViewById(R.id.rgFirewallIPAll);
        // These fields are reassigned every time a dialog is built, so later references always
        // reach this dialog's views.
        tiFirewallRuleIPAddress = v.findViewById(R.id.tiFirewallRuleIPAddress);
        tvErrorText = v.findViewById(R.id.tvErrorText);
        svFirewall = v.findViewById(R.id.svFirewall);
        TextView tvFirewallRuleTitle = v.findViewById(R.id.tvFirewallRuleTitle);
        tvFirewallRuleTitle.setText(getText(R.string.router_title_outbound_firewall));

        androidx.appcompat.widget.AppCompatRadioButton rgFirewallPortSingle = v.findViewById(R.id.rgFirewallPortSingle);
        rgFirewallPortRange = v.findViewById(R.id.rgFirewallPortRange);
        androidx.appcompat.widget.AppCompatRadioButton rgFirewallPortAll = v.findViewById(R.id.rgFirewallPortAll);
        tiPort = v.findViewById(R.id.tiPort);
        final LinearLayout llFirewallPortRange = v.findViewById(R.id.llFirewallPortRange);
        tiPortRangeFrom = v.findViewById(R.id.tiPortRangeFrom);
        tiPortRangeTo = v.findViewById(R.id.tiPortRangeTo);
        spFirewallProtocol = v.findViewById(R.id.spFirewallProtocol);

        // Each watcher clears its own field error and hides the duplicate message as soon as the
        // text changes. This removes errors left by validateRule or by the invalidate event.
        tiFirewallRuleIPAddress.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tiFirewallRuleIPAddress.setError(null);
                tvErrorText.setVisibility(View.GONE);
            }
        });
        tiPort.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tiPort.setError(null);
                tvErrorText.setVisibility(View.GONE);
            }
        });
        tiPortRangeFrom.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tiPortRangeFrom.setError(null);
                tvErrorText.setVisibility(View.GONE);
            }
        });
        tiPortRangeTo.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tiPortRangeTo.setError(null);
                tvErrorText.setVisibility(View.GONE);
            }
        });

        // The IP choice shows or hides the address field. Any change, checked or unchecked, also
        // hides the duplicate message.
        rgFirewallIPSingle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tiFirewallRuleIPAddress.setVisibility(View.VISIBLE);
                }
                tvErrorText.setVisibility(View.GONE);

            }
        });
        rgFirewallIPAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tiFirewallRuleIPAddress.setVisibility(View.GONE);
                }
                tvErrorText.setVisibility(View.GONE);

            }
        });
        // Port modes: All hides both the single-port field and the range row, Single shows only
        // the single field, and Range shows only the from/to row.
        rgFirewallPortAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tiPort.setVisibility(View.GONE);
                    llFirewallPortRange.setVisibility(View.GONE);
                }
                tvErrorText.setVisibility(View.GONE);
            }
        });
        rgFirewallPortSingle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tiPort.setVisibility(View.VISIBLE);
                    llFirewallPortRange.setVisibility(View.GONE);
                }
                tvErrorText.setVisibility(View.GONE);
            }
        });
        rgFirewallPortRange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tiPort.setVisibility(View.GONE);
                    llFirewallPortRange.setVisibility(View.VISIBLE);
                }
                tvErrorText.setVisibility(View.GONE);
            }
        });

        // When editing, both the single-port field and the range-from field receive portRangeFrom,
        // so switching modes still shows a value. An ipMode of 0 checks All, and portMode 2, 1 and
        // anything else select All, Range and Single.
        if (position != -1) {
            FirewallRuleRecyclerItem rr = firewallRecyclerAdapter.getItem(position);
            tiFirewallRuleIPAddress.getEditText().setText(rr.getIpAddress());
            tiPort.getEditText().setText(String.valueOf(rr.getPortRangeFrom()));
            tiPortRangeFrom.getEditText().setText(String.valueOf(rr.getPortRangeFrom()));
            tiPortRangeTo.getEditText().setText(String.valueOf(rr.getPortRangeTo()));
            rgFirewallIPAll.setChecked(rr.getIpMode() == 0);
            if (rr.getPortMode() == 2) {
                rgFirewallPortAll.setChecked(true);
            } else if (rr.getPortMode() == 1) {
                rgFirewallPortRange.setChecked(true);
            } else {
                rgFirewallPortSingle.setChecked(true);
            }
            spFirewallProtocol.setSelection(rr.getProtocol(), true);
        }

        // The IP filter is installed after the prefill, so it applies to the user's later edits of
        // the address.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = InputFilters.getIPFilter();
        tiFirewallRuleIPAddress.getEditText().setFilters(filters);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateRule()) {
                    // portMode is 2 for all ports, 1 for a range and 0 for a single port. A single
                    // port fills both ends: 443 gives from 443 and to 443, a range of 1000 to 2000
                    // gives 1000 and 2000, and All gives 0 and 0. With All IPs the address becomes
                    // "*" and ipMode 0.
                    int portMode = rgFirewallPortAll.isChecked() ? 2 : (rgFirewallPortRange.isChecked() ? 1 : 0);
                    FirewallRuleRecyclerItem rr = new FirewallRuleRecyclerItem(rgFirewallIPAll.isChecked() ? 0 : 1, portMode,
                            rgFirewallIPAll.isChecked() ? "*" : tiFirewallRuleIPAddress.getEditText().getText().toString(),
                            spFirewallProtocol.getSelectedItemPosition(),
                            portMode == 2 ? 0 :
                                    Integer.parseInt(((portMode == 0) ? tiPort.getEditText().getText() : tiPortRangeFrom.getEditText().getText()).toString()),
                            portMode == 2 ? 0 :
                                    Integer.parseInt(((portMode == 0) ? tiPort.getEditText().getText() : tiPortRangeTo.getEditText().getText()).toString()));
                    // Marked modified before the adapter changes, so the done action sends the new
                    // list.
                    settingsModified = true;
                    if (position != -1) {
                        firewallRecyclerAdapter.updateItem(position, rr);
                    } else {
                        firewallRecyclerAdapter.addItem(rr);
                    }
                    // The dialog is dismissed in the end action, after the unreveal animation
                    // finishes.
                    Revealator.unreveal(revealView).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            thisDialog.dismiss();
                        }
                    }).start();
                }

            }

            // Checks every field instead of stopping at the first error, so all problems are
            // flagged at once, and then runs the duplicate check only if the fields passed.
            private boolean validateRule() {
                boolean result = true;
                int portMode = rgFirewallPortAll.isChecked() ? 2 : (rgFirewallPortRange.isChecked() ? 1 : 0);
                if (rgFirewallIPSingle.isChecked() &&
                        !StringUtils.IP_ADDRESS.matcher(tiFirewallRuleIPAddress.getEditText().getText()).matches()) {
                    tiFirewallRuleIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
                    result = false;
                }

                // A single port must be non-empty and no higher than 65535. It is parsed as a
                // long, so a 10-digit entry is compared instead of exceeding int.
                if (rgFirewallPortSingle.isChecked()) {
                    if (tiPort.getEditText().getText().length() == 0) {
                        tiPort.setError(getText(R.string.settings_error_invalid_port));
                        result = false;
                    } else if (Long.parseLong(String.valueOf(tiPort.getEditText().getText())) > 65535) {
                        tiPort.setError(getText(R.string.settings_error_invalid_port));
                        result = false;
                    }

                } else if (rgFirewallPortRange.isChecked()) {
                    if (tiPortRangeFrom.getEditText().getText().length() == 0) {
                        tiPortRangeFrom.setError(getText(R.string.settings_error_invalid_port));
                        result = false;
                    } else if (tiPortRangeTo.getEditText().getText().length() == 0) {
                        tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
                        result = false;
                    } else if (Long.parseLong(String.valueOf(tiPortRangeFrom.getEditText().getText())) > 65535) {
                        tiPortRangeFrom.setError(getText(R.string.settings_error_invalid_port));
                        result = false;
                    } else if (Long.parseLong(String.valueOf(tiPortRangeFrom.getEditText().getText())) >=
                            Long.parseLong(String.valueOf(tiPortRangeTo.getEditText().getText()))) {
                        tiPortRangeFrom.setError(getText(R.string.settings_error_port_range));
                        result = false;
                    }

                    if (tiPortRangeTo.getEditText().getText().length() == 0) {
                        tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
                        result = false;
                    } else if (Long.parseLong(String.valueOf(tiPortRangeTo.getEditText().getText())) > 65535) {
                        tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
                        result = false;
                    }
                }

                // Builds the same item that OK would create and asks the adapter whether it
                // already holds it. A duplicate shows the error text and scrolls the dialog to the
                // bottom so the message is visible.
                if (result) {
                    FirewallRuleRecyclerItem rr = new FirewallRuleRecyclerItem(rgFirewallIPAll.isChecked() ? 0 : 1, portMode,
                            rgFirewallIPAll.isChecked() ? "*" : tiFirewallRuleIPAddress.getEditText().getText().toString(),
                            spFirewallProtocol.getSelectedItemPosition(),
                            portMode == 2 ? 0 :
                                    Integer.parseInt(((portMode == 0) ? tiPort.getEditText().getText() : tiPortRangeFrom.getEditText().getText()).toString()),
                            portMode == 2 ? 0 :
                                    Integer.parseInt(((portMode == 0) ? tiPort.getEditText().getText() : tiPortRangeTo.getEditText().getText()).toString()));

                    if (firewallRecyclerAdapter.isDuplicateRule(rr)) {
                        tvErrorText.setVisibility(View.VISIBLE);
                        svFirewall.fullScroll(View.FOCUS_DOWN);
                        result = false;
                    }
                }
                return result;
            }
        });

        // Cancel closes the dialog after the unreveal animation and leaves the list and
        // settingsModified unchanged.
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

        // alertRule is reassigned for each dialog, so the invalidate event acts on the latest one.
        // The dismiss runnables close the dialog they belong to.
        alertRule = thisDialog;
        // The reveal runs once the dialog is showing. Failures are logged instead of thrown, so
        // the dialog stays open even without the animation.
        alertRule.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
                }
            }
        });
        // A transparent window background leaves only the inflated layout drawn behind the reveal
        // card.
        Window window = alertRule.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertRule.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before inflating so items from a previous menu are not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);
        // The done item uses an action view, which receives the tap itself. The listener forwards
        // it to onOptionsItemSelected so both paths run the same code.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
        selectAllAction = menu.findItem(R.id.action_selectall);
        deleteAction = menu.findItem(R.id.action_delete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_done:
                // Converts the adapter items, in list order, into request entries, writes "*" for
                // rules with ipMode 0, and sends them with the current mode. The reply is handled
                // in onSetFirewallSettingsResponseEvent. Without changes it just returns to the
                // router settings screen.
                if (settingsModified) {
                    GetFirewallSettingsResponse.entries entries[];
                    entries = new GetFirewallSettingsResponse.entries[firewallRecyclerAdapter.getItemCount()];
                    for (int i = 0; i < firewallRecyclerAdapter.getItemCount(); i++) {
                        FirewallRuleRecyclerItem rr = firewallRecyclerAdapter.getItem(i);
                        entries[i] = new GetFirewallSettingsResponse.entries();
                        entries[i].fromport = rr.getPortRangeFrom();
                        entries[i].toport = rr.getPortRangeTo();
                        entries[i].ipaddress = rr.getIpMode() == 0 ? "*" : rr.getIpAddress();
                        entries[i].protocol = rr.getProtocol();
                        entries[i].porttype = rr.getPortMode();
                    }
                    APIManager.request(new SetFirewallSettingsRequest(new APIRequest.header(API.SETOUTBOUNDFIREWALLSETTINGS_REQUEST, 1), state, entries));
                    showProgress(true);
                } else {
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                }
                break;
            case R.id.action_selectall:
                changeToolbar(4);
                break;
            case R.id.action_delete:
                changeToolbar(5);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Does nothing before the menu exists. Otherwise it swaps the done and progress items so done
     * cannot be tapped again while a request is pending.
     */
    private void showProgress(boolean show) {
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
        // Leaves the adapter and the toolbar title out of selection mode before the fragment goes
        // away.
        resetHighlightedItems();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((CioffiActivity) getActivity()).addBackPressedListener(this);
        // Unregistered in onStop, so events arrive only while the fragment is started. When
        // settingsModified is already true, the fetch below is skipped so unsaved edits survive a
        // stop and restart.
        EventBus.getDefault().register(this);

        // Requests the current settings once the screen listens for the reply. The list and mode
        // are filled in later by updateRuleListAndState.
        if (!settingsModified)
            APIManager.request(new APIRequest(new APIRequest.header(API.GETOUTBOUNDFIREWALLSETTINGS_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        // Tears down in reverse order of onStart and clears any selection, so a restart begins
        // outside selection mode.
        EventBus.getDefault().unregister(this);
        ((CioffiActivity) getActivity()).removeBackPressedListener(this);
        resetHighlightedItems();
        super.onStop();
    }

    /**
     * In selection mode a tap toggles the rule; otherwise it opens the edit dialog.
     * Integer.valueOf removes by value rather than by index: with deleteList [5], remove(5) with
     * an int would address index 5, while the boxed form removes the element 5.
     */
    @Override
    public void itemClicked(int position) {
        if (deleteList != null && deleteList.size() > 0) {
            if (deleteList.contains(position)) {
                deleteList.remove(Integer.valueOf(position));
                firewallRecyclerAdapter.toggleItemSelection(position, false);
            } else {
                addToDeleteList(position);
            }
            updateTitleSelectionCount();
        } else {
            showRuleInputDialog(position);
        }
    }


    /**
     * A long press always shows the select-all and delete actions, then toggles the pressed rule
     * in or out of the selection.
     */
    @Override
    public void itemLongPressed(int position) {
        changeToolbar(3);
        if (deleteList != null && deleteList.contains(position)) {
            deleteList.remove(Integer.valueOf(position));
            firewallRecyclerAdapter.toggleItemSelection(position, false);
            updateTitleSelectionCount();
        } else {
            addToDeleteList(position);
        }
    }

    /**
     * The parameter state shadows the field, so these codes never change the firewall mode. Codes
     * 0 to 3 only change menu items; 4, 5 and 6 change the selection or the list.
     */
    private void changeToolbar(int state) {
        switch (state) {
            case 0:  // hide all
                if (selectAllAction.isVisible()) {
                    selectAllAction.setVisible(false);
                }
                if (deleteAction.isVisible()) {
                    deleteAction.setVisible(false);
                }
                break;
            case 1: // everything selected: show deselect icon
                selectAllAction.setIcon(R.drawable.ic_select_off_white_24dp);
                break;
            case 2: // show select all icon
                selectAllAction.setIcon(R.drawable.ic_select_all_white_24dp);
                break;
            case 3: // show all
                selectAllAction.setVisible(true);
                deleteAction.setVisible(true);
                break;
            case 4:  // Select all call
                // Toggles between all and none. With 3 rules and 1 selected, the list is cleared
                // and rebuilt as 0, 1, 2, whose size matches the count, so the title update shows
                // the deselect icon.
                if (deleteList.size() == firewallRecyclerAdapter.getItemCount()) {
                    firewallRecyclerAdapter.toggleAll(false);
                    deleteList.clear();
                } else {
                    deleteList.clear();
                    firewallRecyclerAdapter.toggleAll(true);
                    for (int i = 0; i < firewallRecyclerAdapter.getItemCount(); i++) {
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
            case 5:  // delete items
                // Indexes are sorted and removed from highest to lowest so each removal leaves the
                // pending lower indexes valid. With [1, 3], 3 goes first; removing 1 first would
                // shift the old item 3 to index 2. The flag is set even when nothing was selected.
                settingsModified = true;
                if (deleteList != null && deleteList.size() > 0) {
                    Collections.sort(deleteList);
                    for (int i = deleteList.size() - 1; i >= 0; i--) {
                        firewallRecyclerAdapter.removeItem(deleteList.get(i));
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
            case 6:  // reset highlighted items
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetHighlightedItems();
                    }
                });
                break;
        }
    }


    /**
     * Creates the list on first use. Callers either check contains first or clear the list
     * beforehand, so a position is added at most once.
     */
    private void addToDeleteList(int position) {
        if (deleteList == null) {
            deleteList = new ArrayList<>();
        }
        deleteList.add(position);
        firewallRecyclerAdapter.toggleItemSelection(position, true);
        updateTitleSelectionCount();
    }

    /**
     * The title shows the count followed by the "selected" text, or the screen title when nothing
     * is selected. An empty list hides both actions, a full selection shows the deselect icon, and
     * anything else, including a null list, shows the select-all icon. For example, 2 of 5
     * selected shows the select-all icon.
     */
    private void updateTitleSelectionCount() {

        if (deleteList != null && deleteList.size() > 0) {
            settingsToolbar.setTitle(String.valueOf(deleteList.size()) + getString(R.string.general_text_selected));
        } else {
            settingsToolbar.setTitle(getText(R.string.router_title_outbound_firewall).toString());
        }
        if (deleteList != null && deleteList.size() <= 0) {
            changeToolbar(0);
        } else if (deleteList != null && deleteList.size() == firewallRecyclerAdapter.getItemCount()) {
            changeToolbar(1);
        } else {
            changeToolbar(2);
        }
    }

    /**
     * Acts only when something is selected, so it is a no-op when the screen is not in selection
     * mode.
     */
    private void resetHighlightedItems() {
        if (deleteList != null && deleteList.size() > 0) {
            firewallRecyclerAdapter.toggleAll(false);
            deleteList.clear();
            updateTitleSelectionCount();
        }
    }

    /**
     * The rule list is replaced only when the reply has at least one entry; null or empty entries
     * leave the current list as it is. ipMode is derived from the address, 0 for "*" and 1
     * otherwise. A state outside 0 to 2 is still stored but checks no button.
     */
    private void updateRuleListAndState(GetFirewallSettingsResponse rr) {
        if (rr.firewall != null) {
            if (rr.firewall.entries != null && rr.firewall.entries.length > 0) {
                firewallRecyclerAdapter.clearList();
                for (GetFirewallSettingsResponse.entries entries : rr.firewall.entries) {
                    firewallRecyclerAdapter.addItem(new FirewallRuleRecyclerItem(entries.ipaddress.equals("*") ? 0 : 1, entries.porttype,
                            entries.ipaddress, entries.protocol, entries.fromport, entries.toport));
                }
            }
            state = rr.firewall.state;
            switch (state) {
                case 0:
                    rgFirewall.check(R.id.rgFirewallOff);
                    break;
                case 1:
                    rgFirewall.check(R.id.rgFirewallAllow);
                    break;
                case 2:
                    rgFirewall.check(R.id.rgFirewallBlock);
                    break;
            }
        }
    }

    /**
     * Handles back only while this fragment is visible and returns true to consume it; otherwise
     * it returns false so other listeners can handle it. The first back leaves selection mode.
     * After that, unsaved changes bring up the discard dialog, whose runnable returns to the
     * router settings screen.
     */
    @Override
    public boolean onBackPressed() {
        if (getUserVisibleHint() && this.isVisible()) {
            if (deleteList != null && deleteList.size() > 0) {
                firewallRecyclerAdapter.toggleAll(false);
                deleteList.clear();
                updateTitleSelectionCount();
            } else {
                if (settingsModified) {
                    LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");
                    AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                        }
                    });
                } else {
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Runs the same back logic on the UI thread; the boolean result is not used here.
     */
    @Subscribe
    public void onSettingsBackPressedEvent(SettingsBackPressedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /**
     * The reply may arrive off the UI thread, so the list and radio updates are posted to it.
     */
    @Subscribe
    public void onGetOutboundFirewallSettingsResponseEvent(final GetOutboundFirewallSettingsResponseEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRuleListAndState(event.getOutboundFirewallSettingsResponse);
            }
        });

    }

    /**
     * Both outcomes restore the done item. Success shows the restart prompt and then returns to
     * the router settings screen. Failure shows an error dialog and keeps the local edits, with
     * settingsModified still true, so done can be tried again.
     */
    @Subscribe
    public void onSetFirewallSettingsResponseEvent(SetOutboundFirewallSettingsResponseEvent event) {
        if (event.setFirewallSettingsResponse.header.result == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showRestartPrompt(getContext(), new Runnable() {
                        @Override
                        public void run() {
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

    /**
     * A swipe changes the list outside the dialog and delete paths, so it marks the settings as
     * modified. No views are touched, so the handler does not switch threads.
     */
    @Subscribe
    public void onSettingsTouchHelperSwipeEvent(TouchHelperSwipeEvent event) {
        settingsModified = true;
    }

    /**
     * Action codes: 0 opens a new-rule dialog with every error message shown, 1 dismisses the
     * latest dialog if it is showing, 2 selects the port range, 3 scrolls the dialog to the
     * bottom, and 4 to 6 select protocol positions 0 to 2 without animation. Codes 2 to 6 act on
     * the views of the dialog built most recently.
     */
    @Subscribe
    public void onFirewallSettingsInvalidateEvent(final FirewallSettingsInvalidateEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.action) {
                    case 0:
                        showRuleInputDialog(-1);
                        tvErrorText.setVisibility(View.VISIBLE);
                        tiFirewallRuleIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
                        tiPort.setError(getText(R.string.settings_error_invalid_port));
                        tiPortRangeFrom.setError(getText(R.string.settings_error_port_range));
                        tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
                        break;
                    case 1:
                        if (alertRule != null && alertRule.isShowing()) {
                            alertRule.dismiss();
                        }
                        break;
                    case 2:
                        rgFirewallPortRange.setChecked(true);
                        break;
                    case 3:
                        svFirewall.fullScroll(View.FOCUS_DOWN);
                        break;
                    case 4:
                        spFirewallProtocol.setSelection(0, false);
                        break;
                    case 5:
                        spFirewallProtocol.setSelection(1, false);
                        break;
                    case 6:
                        spFirewallProtocol.setSelection(2, false);
                        break;
                }
            }
        });
    }
}
