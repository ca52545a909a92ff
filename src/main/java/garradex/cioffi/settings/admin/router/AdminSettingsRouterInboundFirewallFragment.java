/*
 * Shows and edits the router's inbound firewall, made of a mode (off, allow or block, held in
 * state) and a list of up to 30 rules held by a swipeable RecyclerView adapter. In onStart it
 * registers on EventBus and, unless local edits are pending, requests the current settings through
 * APIManager. The response event fills the list and radio group on the UI thread. Rules are added
 * or edited in a dialog that checks the IP, port fields and uniqueness before writing to the
 * adapter. Long presses enable multi-select deletion from the toolbar, and the done action sends
 * the whole list with state in one set request only when settingsModified is true.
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
import beam.cioffiapilib.events.GetInboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.SetInboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jaouan.revealator.Revealator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;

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
 * Implements the two listener interfaces so the adapter reports row clicks to itemClicked and
 * itemLongPressed, and CioffiActivity forwards back presses to onBackPressed while the fragment is
 * started.
 */
public class AdminSettingsRouterInboundFirewallFragment extends Fragment implements RecyclerItemSelectedListener, BackPressedListener {
	private static final String TAG = AdminSettingsRouterInboundFirewallFragment.class.getSimpleName();

	private ActionBar settingsToolbar;
	private MenuItem menuActionDone, menuActionProgress, selectAllAction, deleteAction;
	private RadioGroup rgFirewall;
	private AppCompatRadioButton rgFirewallPortRange;
	private Spinner spFirewallProtocol;
	private FirewallRecyclerAdapterTouchHelper firewallRecyclerAdapter;
	/**
	 * Reassigned on every showRuleInputDialog call, so these always refer to the most recently
	 * built rule dialog; onFirewallSettingsInvalidateEvent and validateRule work through them.
	 */
	private TextInputLayout tiFirewallRuleIPAddress, tiPort, tiPortRangeFrom, tiPortRangeTo;
	private TextView tvErrorText;
	private AlertDialog alertRule;
	private ScrollView svFirewall;
	/**
	 * Adapter positions currently selected for deletion; created lazily by addToDeleteList, so
	 * both null and empty mean no selection mode.
	 */
	private ArrayList<Integer> deleteList;
	/**
	 * Changed by the three radio listeners and by updateRuleListAndState, and sent unchanged as
	 * the mode in the set request.
	 */
	private int state = 0; //0: Off, 1: Allow, 2: Block
	/**
	 * Set by any rule add, edit, delete, swipe or mode change; it decides whether done sends a
	 * request, whether back shows a discard prompt and whether onStart refetches.
	 */
	private boolean settingsModified = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_settings_router_inbound_firewall, container, false);
		// Assumes the host is an AppCompatActivity; this action bar's title later shows the
		// selection count.
		settingsToolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// Needed so onCreateOptionsMenu is called and the done, progress, select-all and delete
		// items exist.
		setHasOptionsMenu(true);

		RecyclerView rvFirewall = view.findViewById(R.id.rvFirewallInboundRules);
		rvFirewall.setLayoutManager(new LinearLayoutManager(getContext()));
		rvFirewall.setNestedScrollingEnabled(false);
		// Starts empty and is filled from the get response; passing this makes the adapter call
		// back into itemClicked and itemLongPressed.
		firewallRecyclerAdapter = new FirewallRecyclerAdapterTouchHelper(new ArrayList<FirewallRuleRecyclerItem>(), getContext(), this);
		rvFirewall.setAdapter(firewallRecyclerAdapter);

		FloatingActionButton fabFirewallRuleAdd = view.findViewById(R.id.fabFirewallRuleAdd);
		fabFirewallRuleAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Caps the list at 30 rules; at 30 the add button posts a UserAlertEvent instead
				// of opening the dialog.
				if (firewallRecyclerAdapter.getItemCount() < 30)
					showRuleInputDialog(-1);
				else
					EventBus.getDefault().post(new UserAlertEvent(getString(R.string.error_alert_title), getString(R.string.routersettings_error_max_firewall_rules)));
			}
		});

		// Attaches swipe and drag handling for rows through SettingsTouchHelper wrapped in a
		// standard ItemTouchHelper.
		SettingsTouchHelper touchHelper = new SettingsTouchHelper(firewallRecyclerAdapter, getContext());
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
		itemTouchHelper.attachToRecyclerView(rvFirewall);


		rgFirewall = view.findViewById(R.id.rgFirewall);
		AppCompatRadioButton rbFirewallOff = view.findViewById(R.id.rgFirewallOff);
		AppCompatRadioButton rbFirewallAllow = view.findViewById(R.id.rgFirewallAllow);
		AppCompatRadioButton rbFirewallBlock = view.findViewById(R.id.rgFirewallBlock);
		rbFirewallOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The state check means re-checking the already active mode does not count as an
				// edit; updateRuleListAndState relies on this by assigning state before checking
				// the button.
				if (isChecked && state != 0) {
					state = 0;
					settingsModified = true;
				}
			}
		});
		rbFirewallAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked && state != 1) {
					state = 1;
					settingsModified = true;
				}
			}
		});
		rbFirewallBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked && state != 2) {
					state = 2;
					settingsModified = true;
				}
			}
		});
		return view;
	}

	/**
	 * Builds a fresh rule dialog each call; ruleIndex -1 means a new rule, any other value is the
	 * adapter position of the rule to prefill and replace when OK is pressed.
	 */
	private void showRuleInputDialog(final int ruleIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View dialogView = inflater.inflate(R.layout.dialog_filrewallsettings_ruleinput, null);
		builder.setView(dialogView);
		final AlertDialog thisDialog = builder.create();

		final CardView revealView = dialogView.findViewById(R.id.revealView);
		Button btnOK = dialogView.findViewById(R.id.btnOK);
		Button btnCancel = dialogView.findViewById(R.id.btnCancel);
		AppCompatRadioButton rgFirewallIPSingle = dialogView.findViewById(R.id.rgFirewallIPSingle);
		AppCompatRadioButton rgFirewallIPAll = dialogView.findViewById(R.id.rgFirewallIPAll);
		tiFirewallRuleIPAddress = dialogView.findViewById(R.id.tiFirewallRuleIPAddress);
		tvErrorText = dialogView.findViewById(R.id.tvErrorText);
		svFirewall = dialogView.findViewById(R.id.svFirewall);

		TextView tvFirewallRuleTitle = dialogView.findViewById(R.id.tvFirewallRuleTitle);
		tvFirewallRuleTitle.setText(getText(R.string.router_title_inbound_firewall));

		AppCompatRadioButton rgFirewallPortSingle = dialogView.findViewById(R.id.rgFirewallPortSingle);
		rgFirewallPortRange = dialogView.findViewById(R.id.rgFirewallPortRange);
		AppCompatRadioButton rgFirewallPortAll = dialogView.findViewById(R.id.rgFirewallPortAll);
		tiPort = dialogView.findViewById(R.id.tiPort);
		final LinearLayout llFirewallPortRange = dialogView.findViewById(R.id.llFirewallPortRange);
		tiPortRangeFrom = dialogView.findViewById(R.id.tiPortRangeFrom);
		tiPortRangeTo = dialogView.findViewById(R.id.tiPortRangeTo);

		spFirewallProtocol = dialogView.findViewById(R.id.spFirewallProtocol);

		// Each field's watcher clears its own error and hides the duplicate-rule text as soon as
		// the user edits it, so stale messages vanish on the next keystroke.
		if (tiFirewallRuleIPAddress.getEditText() != null) {
			tiFirewallRuleIPAddress.getEditText().addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					tiFirewallRuleIPAddress.setError(null);
					tvErrorText.setVisibility(View.GONE);
				}
			});
		}

		if (tiPort.getEditText() != null) {
			tiPort.getEditText().addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					tiPort.setError(null);
					tvErrorText.setVisibility(View.GONE);
				}
			});
		}

		if (tiPortRangeFrom.getEditText() != null) {
			tiPortRangeFrom.getEditText().addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					tiPortRangeFrom.setError(null);
					tvErrorText.setVisibility(View.GONE);
				}
			});
		}

		if (tiPortRangeTo.getEditText() != null) {
			tiPortRangeTo.getEditText().addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					tiPortRangeTo.setError(null);
					tvErrorText.setVisibility(View.GONE);
				}
			});
		}

		// The IP radio buttons only toggle whether the address field is shown; the rule's IP mode
		// is read from rgFirewallIPAll when OK is pressed.
		rgFirewallIPSingle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b)
					tiFirewallRuleIPAddress.setVisibility(View.VISIBLE);
				tvErrorText.setVisibility(View.GONE);
			}
		});
		rgFirewallIPAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b)
					tiFirewallRuleIPAddress.setVisibility(View.GONE);
				tvErrorText.setVisibility(View.GONE);
			}
		});


		// Port radios pick which inputs are shown: all hides both, single shows tiPort, range
		// shows the from/to layout.
		rgFirewallPortAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					tiPort.setVisibility(View.GONE);
					llFirewallPortRange.setVisibility(View.GONE);
				}
				tvErrorText.setVisibility(View.GONE);
			}
		});
		rgFirewallPortSingle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					tiPort.setVisibility(View.VISIBLE);
					llFirewallPortRange.setVisibility(View.GONE);
				}
				tvErrorText.setVisibility(View.GONE);
			}
		});
		rgFirewallPortRange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					tiPort.setVisibility(View.GONE);
					llFirewallPortRange.setVisibility(View.VISIBLE);
				}
				tvErrorText.setVisibility(View.GONE);
			}
		});


		// Prefill for editing: tiPort gets portRangeFrom because a single-port rule stores its
		// port in both from and to; port mode 2 maps to all, 1 to range, 0 to single.
		if (ruleIndex != -1) {
			FirewallRuleRecyclerItem item = firewallRecyclerAdapter.getItem(ruleIndex);

			tiFirewallRuleIPAddress.getEditText().setText(item.getIpAddress());
			tiPort.getEditText().setText(String.valueOf(item.getPortRangeFrom()));
			tiPortRangeFrom.getEditText().setText(String.valueOf(item.getPortRangeFrom()));
			tiPortRangeTo.getEditText().setText(String.valueOf(item.getPortRangeTo()));

			rgFirewallIPAll.setChecked(item.getIpMode() == 0);
			if (item.getPortMode() == 2)
				rgFirewallPortAll.setChecked(true);
			else if (item.getPortMode() == 1)
				rgFirewallPortRange.setChecked(true);
			else //port.mode == 0
				rgFirewallPortSingle.setChecked(true);
			// The stored protocol is used directly as the spinner position, the same way
			// getSelectedItemPosition is stored when the rule is built.
			spFirewallProtocol.setSelection(item.getProtocol(), true);
		}

		// Limits what can be typed into the address field using the shared IP filter.
		InputFilter[] ipInputFilter = {InputFilters.getIPFilter()};
		tiFirewallRuleIPAddress.getEditText().setFilters(ipInputFilter);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds the rule only after validation. Any-IP becomes "*", all ports becomes
				// from 0 to 0, and a single port is stored as both ends, so port 8080 becomes from
				// 8080 to 8080.
				if (validateRule(rgFirewallIPSingle, tiFirewallRuleIPAddress,
						rgFirewallPortSingle, rgFirewallPortRange, tiPort, tiPortRangeFrom, tiPortRangeTo)) {
					int portMode;
					if (rgFirewallPortAll.isChecked())
						portMode = 2;
					else if (rgFirewallPortRange.isChecked())
						portMode = 1;
					else //rgFirewallPortSingle.isChecked()
						portMode = 0;
					FirewallRuleRecyclerItem rule = new FirewallRuleRecyclerItem(rgFirewallIPAll.isChecked() ? 0 : 1,
							portMode,
							rgFirewallIPAll.isChecked() ? "*" : tiFirewallRuleIPAddress.getEditText().getText().toString(),
							spFirewallProtocol.getSelectedItemPosition(),
							portMode == 2 ? 0 : Integer.parseInt((portMode == 0 ? tiPort : tiPortRangeFrom).getEditText().getText().toString()),
							portMode == 2 ? 0 : Integer.parseInt((portMode == 0 ? tiPort : tiPortRangeTo).getEditText().getText().toString())
					);
					// Marks the list as changed so done sends it and back asks before discarding.
					settingsModified = true;
					if (ruleIndex != -1) {
						firewallRecyclerAdapter.updateItem(ruleIndex, rule);
					} else {
						firewallRecyclerAdapter.addItem(rule);
					}
					// Dismissing in the unreveal end action lets the closing animation finish
					// before the dialog disappears.
					Revealator.unreveal(revealView).withEndAction(new Runnable() {
						@Override
						public void run() {
							thisDialog.dismiss();
						}
					}).start();
				}
			}

			// Marks each failing field with an error and returns false. The uniqueness check runs
			// only when every field check passes, by building the same rule as OK would and asking
			// the adapter whether it already exists.
			private boolean validateRule(AppCompatRadioButton rgFirewallIPSingle, TextInputLayout tiFirewallRuleIPAddress,
			                             AppCompatRadioButton rgFirewallPortSingle, AppCompatRadioButton rgFirewallPortRange,
			                             TextInputLayout tiPort, TextInputLayout tiPortRangeFrom, TextInputLayout tiPortRangeTo) {
				boolean isValid = true;
				// The address is checked against StringUtils.IP_ADDRESS only when a single IP is
				// chosen; with all IPs the field is ignored.
				if (rgFirewallIPSingle.isChecked() && tiFirewallRuleIPAddress != null && tiFirewallRuleIPAddress.getEditText() != null) {
					Matcher ipm = StringUtils.IP_ADDRESS.matcher(tiFirewallRuleIPAddress.getEditText().getText());
					if (!ipm.matches()) {
						tiFirewallRuleIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
						isValid = false;
					}
				}
				if (rgFirewallPortSingle.isChecked()) {
					if (tiPort != null && tiPort.getEditText() != null) {
						if (tiPort.getEditText().getText().length() == 0) {
							tiPort.setError(getText(R.string.settings_error_invalid_port));
							isValid = false;
						} else if (Long.parseLong(String.valueOf(tiPort.getEditText().getText())) > 65535) {
							tiPort.setError(getText(R.string.settings_error_invalid_port));
							isValid = false;
						}
					}
				} else if (rgFirewallPortRange.isChecked()) {
					// This else-if chain reports only the first failing check on the from side: an
					// empty from, then an empty to, then from above 65535, then the range order.
					if (tiPortRangeFrom != null) {
						if (tiPortRangeFrom.getEditText().getText().length() == 0) {
							tiPortRangeFrom.setError(getText(R.string.settings_error_invalid_port));
							isValid = false;
						} else if (tiPortRangeTo.getEditText().getText().length() == 0) {
							tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
							isValid = false;
						} else if (Long.parseLong(String.valueOf(tiPortRangeFrom.getEditText().getText())) > 65535) {
							tiPortRangeFrom.setError(getText(R.string.settings_error_invalid_port));
							isValid = false;
						} else if (Long.parseLong(String.valueOf(tiPortRangeFrom.getEditText().getText())) >= Long.parseLong(String.valueOf(tiPortRangeTo.getEditText().getText()))) {
							tiPortRangeFrom.setError(getText(R.string.settings_error_port_range));
							isValid = false;
						}
					}
					// Checked separately from the chain above so an empty or too large to-port
					// gets its own error even when the from field also failed.
					if (tiPortRangeTo != null) {
						if (tiPortRangeTo.getEditText().getText().length() == 0) {
							tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
							isValid = false;
						} else if (Long.parseLong(String.valueOf(tiPortRangeTo.getEditText().getText())) > 65535) {
							tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
							isValid = false;
						}
					}
				}

				//Make sure it is unique
				if (isValid) {
					int portMode;
					if (rgFirewallPortAll.isChecked())
						portMode = 2;
					else if (rgFirewallPortRange.isChecked())
						portMode = 1;
					else //rgFirewallPortSingle.isChecked()
						portMode = 0;

					FirewallRecyclerAdapterTouchHelper adapter = firewallRecyclerAdapter;
					// Rebuilt with the same mapping as the OK handler so isDuplicateRule compares
					// exactly what would be added.
					FirewallRuleRecyclerItem rule = new FirewallRuleRecyclerItem(!rgFirewallIPAll.isChecked() ? 1 : 0,
							portMode,
							rgFirewallIPAll.isChecked() ? "*" : tiFirewallRuleIPAddress.getEditText().getText().toString(),
							spFirewallProtocol.getSelectedItemPosition(),
							portMode == 2 ? 0 : Integer.parseInt((portMode == 0 ? tiPort : tiPortRangeFrom).getEditText().getText().toString()),
							portMode == 2 ? 0 : Integer.parseInt((portMode == 0 ? tiPort : tiPortRangeTo).getEditText().getText().toString()));

					if (adapter.isDuplicateRule(rule)) {
						tvErrorText.setVisibility(View.VISIBLE);

						// Scrolls the dialog down so the shown duplicate error text comes into
						// view.
						svFirewall.fullScroll(View.FOCUS_DOWN);
						return false;
					}
				}

				return isValid;
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Revealator.unreveal(revealView).withEndAction(new Runnable() {
					@Override
					public void run() {
						thisDialog.dismiss();
					}
				}).start();
			}
		});

		// Kept in a field so the invalidate event can dismiss the currently open dialog.
		alertRule = thisDialog;
		alertRule.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// A reveal failure is only logged, so the dialog still appears without the
				// animation.
				try {
					Revealator.reveal(revealView).start();
				} catch (Exception e) {
					LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
				}
			}
		});

		// A transparent window background leaves only the revealed card visible.
		Window window = alertRule.getWindow();
		if (window != null)
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		alertRule.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items already in the menu before inflating, so only the settings menu's items
		// appear.
		menu.clear();
		inflater.inflate(R.menu.menu_settings, menu);
		menuActionDone = menu.findItem(R.id.action_done);
		menuActionProgress = menu.findItem(R.id.action_progress);
		// A menu item with a custom action view does not get onOptionsItemSelected on click, so
		// the click is forwarded by hand.
		menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOptionsItemSelected(menuActionDone);
			}
		});

		selectAllAction = menu.findItem(R.id.action_selectall);
		deleteAction = menu.findItem(R.id.action_delete);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_done:
				if (settingsModified) {
					// Converts every adapter rule, in list order, into a request entry; rules with
					// IP mode 0 are sent with "*" as the address.
					GetFirewallSettingsResponse.entries[] entries = new GetFirewallSettingsResponse.entries[firewallRecyclerAdapter.getItemCount()];
					for (int i = 0; i < firewallRecyclerAdapter.getItemCount(); i++) {
						FirewallRuleRecyclerItem rule = firewallRecyclerAdapter.getItem(i);
						entries[i] = new GetFirewallSettingsResponse.entries();
						entries[i].fromport = rule.getPortRangeFrom();
						entries[i].toport = rule.getPortRangeTo();
						entries[i].ipaddress = rule.getIpMode() == 0 ? "*" :
								rule.getIpAddress();
						entries[i].protocol = rule.getProtocol();
						entries[i].porttype = rule.getPortMode();
					}
					// The reply comes back as SetInboundFirewallSettingsResponseEvent, which hides
					// the progress item again.
					APIManager.request(new SetFirewallSettingsRequest(new APIRequest.header(API.SETINBOUNDFIREWALLSETTINGS_REQUEST, 1), state, entries));
					showProgress(true);
				} else {
					// With nothing changed, done goes straight back to the router settings screen
					// without a request.
					EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
				}
				return true;
			case R.id.action_selectall:
				changeToolbar(TOGGLE_SELECT_ALL);
				return true;
			case R.id.action_delete:
				changeToolbar(DELETE_SELECTED_ITEMS);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Swaps the done item for the progress item; it does nothing before the menu has been created.
	 */
	private void showProgress(boolean visible) {
		if (menuActionProgress != null) {
			if (visible) {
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
		// Clears any row selection so the adapter and title do not keep selection-mode state.
		resetHighlightedItems();

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		((CioffiActivity) getActivity()).addBackPressedListener(this);
		EventBus.getDefault().register(this);

		// Skipping the fetch while edits are pending keeps a restart of the fragment from
		// overwriting unsaved changes with the router's values.
		if (!settingsModified)
			APIManager.request(new APIRequest(new APIRequest.header(API.GETINBOUNDFIREWALLSETTINGS_REQUEST, 1)));
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		((CioffiActivity) getActivity()).removeBackPressedListener(this);

		resetHighlightedItems();
		super.onStop();
	}

	//<editor-fold desc="Item Longpress Delete">
	private final static int DELETE = 0;
	/**
	 * Action codes for changeToolbar; they are local to this fragment and are not sent anywhere.
	 */
	private final static int SELECT_ALL_OFF = 1;
	private final static int SELECT_ALL = 2;
	private final static int TOOLBAR_SHOW_DELETE = 3;
	private final static int TOGGLE_SELECT_ALL = 4;
	private final static int DELETE_SELECTED_ITEMS = 5;
	private final static int RESET_HIGHLIGHTED_ITEMS = 6;

	@Override
	public void itemClicked(int position) {
		// In selection mode a tap toggles the row's selection; otherwise it opens the edit dialog
		// for that row.
		if (deleteList != null && deleteList.size() > 0) {
			if (deleteList.contains(position)) {
				// Removes by index found with indexOf because remove(int) would treat the position
				// as a list index rather than a value.
				deleteList.remove(deleteList.indexOf(position));
				firewallRecyclerAdapter.toggleItemSelection(position, false);
			} else {
				addToDeleteList(position);
			}
			updateTitleSelectionCount();
		} else {
			showRuleInputDialog(position);
		}
	}

	@Override
	public void itemLongPressed(int position) {
		// Long press always reveals the select-all and delete actions, then toggles the row like a
		// tap in selection mode.
		changeToolbar(TOOLBAR_SHOW_DELETE);
		if (deleteList != null && deleteList.contains(position)) {
			deleteList.remove(deleteList.indexOf(position));
			firewallRecyclerAdapter.toggleItemSelection(position, false);
			updateTitleSelectionCount();
		} else {
			addToDeleteList(position);
		}
	}

	private void changeToolbar(int action) {
		switch (action) {
			case DELETE:
				// Used when the selection becomes empty, to hide both selection actions again.
				if (selectAllAction.isVisible()) {
					selectAllAction.setVisible(false);
				}
				if (deleteAction.isVisible()) {
					deleteAction.setVisible(false);
				}

				break;
			case SELECT_ALL_OFF:
				selectAllAction.setIcon(R.drawable.ic_select_off_white_24dp);
				break;
			case SELECT_ALL:
				selectAllAction.setIcon(R.drawable.ic_select_all_white_24dp);
				break;
			case TOOLBAR_SHOW_DELETE:
				selectAllAction.setVisible(true);
				deleteAction.setVisible(true);
				break;

			case TOGGLE_SELECT_ALL:
				// When every row is already selected this clears the selection; otherwise it
				// rebuilds the list with every position, and each addToDeleteList call refreshes
				// the title.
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
			case DELETE_SELECTED_ITEMS:
				// Counts as a modification even when nothing was selected.
				settingsModified = true;
				if (deleteList != null && deleteList.size() > 0) {
					// Removing from the highest position down keeps lower positions valid: with
					// [1, 3] selected, removing 1 first would shift the row at 3 to 2.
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
			case RESET_HIGHLIGHTED_ITEMS:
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
	 * Creates the list on first use, adds the position and highlights the row; callers do not
	 * check for duplicates.
	 */
	private void addToDeleteList(int position) {
		if (deleteList == null)
			deleteList = new ArrayList<>();
		deleteList.add(position);
		firewallRecyclerAdapter.toggleItemSelection(position, true);
		updateTitleSelectionCount();
	}

	private void updateTitleSelectionCount() {
		// The title is the count followed by the selected text, such as 2 plus that string; with
		// no selection it returns to the screen title.
		if (deleteList != null && deleteList.size() > 0) {
			settingsToolbar.setTitle(deleteList.size() + getString(R.string.general_text_selected));
		} else {
			settingsToolbar.setTitle(getText(R.string.router_title_inbound_firewall).toString());
		}

		// Empty selection hides the actions, a full selection shows the select-off icon, and
		// anything else shows the select-all icon.
		if (deleteList != null && deleteList.size() <= 0) {
			changeToolbar(AdminSettingsRouterInboundFirewallFragment.DELETE);
		} else {
			if (deleteList != null && deleteList.size() == firewallRecyclerAdapter.getItemCount())
				changeToolbar(SELECT_ALL_OFF);
			else
				changeToolbar(SELECT_ALL);
		}
	}
	//</editor-fold>

	private void resetHighlightedItems() {
		// Does nothing when no row is selected, so the title is left alone outside selection mode.
		if (deleteList != null && deleteList.size() > 0) {
			firewallRecyclerAdapter.toggleAll(false);
			deleteList.clear();
			updateTitleSelectionCount();
		}
	}

	/**
	 * Replaces the list only when the response has at least one entry; a null or empty entries
	 * array keeps the current rows. An address of "*" becomes IP mode 0, any other address becomes
	 * 1.
	 */
	private void updateRuleListAndState(GetFirewallSettingsResponse getFirewallSettingsResponse) {
		if (getFirewallSettingsResponse.firewall != null) {
			if (getFirewallSettingsResponse.firewall.entries != null &&
					getFirewallSettingsResponse.firewall.entries.length > 0) {
				firewallRecyclerAdapter.clearList();
				for (GetFirewallSettingsResponse.entries entry : getFirewallSettingsResponse.firewall.entries) {
					firewallRecyclerAdapter.addItem(new FirewallRuleRecyclerItem(!entry.ipaddress.equals("*") ? 1 : 0,
							entry.porttype,
							entry.ipaddress,
							entry.protocol,
							entry.fromport,
							entry.toport));
				}
			}

			// Assigned before the radio group is checked, so the listener sees no change and
			// settingsModified stays false; a value other than 0, 1 or 2 leaves the group as it
			// was.
			state = getFirewallSettingsResponse.firewall.state;
			switch (state) {
				case 0: //Off
					rgFirewall.check(R.id.rgFirewallOff);
					break;
				case 1: //Allow
					rgFirewall.check(R.id.rgFirewallAllow);
					break;
				case 2: //Block
					rgFirewall.check(R.id.rgFirewallBlock);
					break;
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Acts only while this fragment is visible, otherwise returns false so the activity can
		// handle the press.
		if (getUserVisibleHint() && isVisible()) {
			// In order of priority: leave selection mode, ask before discarding edits, or go back
			// to router settings; every branch consumes the press.
			if (deleteList != null && deleteList.size() > 0) {
				firewallRecyclerAdapter.toggleAll(false);
				deleteList.clear();
				updateTitleSelectionCount();
				return true;
			} else if (settingsModified) {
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

			return true;
		} else {
			return false;
		}
	}

	@Subscribe
	public void onSettingsBackPressedEvent(SettingsBackPressedEvent event) {
		// Bus events may arrive off the main thread, so handling is moved to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		});
	}

	@Subscribe
	public void onGetInboundFirewallSettingsResponseEvent(final GetInboundFirewallSettingsResponseEvent event) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateRuleListAndState(event.getInboundFirewallSettingsResponse);
			}
		});
	}

	@Subscribe
	public void onSetInboundFirewallSettingsResponseEvent(SetInboundFirewallSettingsResponseEvent event) {
		// On success the progress item is hidden and a restart prompt is shown whose action
		// returns to router settings; any other result shows a general failure dialog and stays on
		// this screen.
		if (event.setFirewallSettingsResponse.header.result == APIResult.SUCCESS) { //Success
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

	@Subscribe
	public void onSettingsTouchHelperSwipeEvent(TouchHelperSwipeEvent event) {
		// A swipe counts as an edit even though the adapter handles the row change itself.
		settingsModified = true;
	}

	@Subscribe
	public void onFirewallSettingsInvalidateEvent(final FirewallSettingsInvalidateEvent event) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Numeric actions: 3 scrolls the dialog down, 4 to 6 pick protocol positions 0 to
				// 2, 2 selects a port range, 0 opens a new rule dialog with every error marker
				// set, and 1 dismisses the open rule dialog.
				switch (event.action) {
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
					case 2:
						rgFirewallPortRange.setChecked(true);
						break;
					case 0:
						showRuleInputDialog(-1);
						tvErrorText.setVisibility(View.VISIBLE);
						tiFirewallRuleIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
						tiPort.setError(getText(R.string.settings_error_invalid_port));
						tiPortRangeFrom.setError(getText(R.string.settings_error_port_range));
						tiPortRangeTo.setError(getText(R.string.settings_error_invalid_port));
						break;
					case 1:
						if (alertRule != null && alertRule.isShowing())
							alertRule.dismiss();
						break;
				}
			}
		});
	}
}
