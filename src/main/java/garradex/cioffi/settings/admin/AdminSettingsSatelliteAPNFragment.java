/*
 * Lets an admin view and edit a satellite APN setting made of an auto flag, an APN name, a
 * username and a password. onStart registers the fragment on the EventBus and asks for the current
 * setting. The GET response event is moved to the UI thread, where updateAPNValues copies it into
 * cached fields and the views. Text watchers and the auto switch keep the cached fields in step
 * with the widgets and raise settingsModified when a value really changes. Done sends the cached
 * values in a SET request, or just posts the admin-settings transaction when nothing changed. The
 * SET response then hides the progress item and either posts that transaction or shows an error.
 */
package garradex.cioffi.settings.admin;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetAPNSettingResponse;
import beam.cioffiapilib.api.SetAPNSettingsRequest;
import beam.cioffiapilib.events.GetSatelliteAPNSettingResponseEvent;
import beam.cioffiapilib.events.SetSatelliteAPNSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsSatelliteAPNFragment extends Fragment {

    private static final String TAG = AdminSettingsSatelliteAPNFragment.class.getSimpleName();

    /**
     * Raised by user changes and never cleared in this class. It decides whether Done sends a
     * request, whether back asks to discard, and whether onStart fetches the setting again.
     */
    private boolean settingsModified;

    /**
     * Null until onCreateOptionsMenu runs, which is why showProgress tests for null before
     * swapping them.
     */
    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    /* --------------------------------------- */
    // VARIABLES BOUND TO USER INTERFACE
    private SwitchCompat swAPNAuto;

    private TextView tvAPNValue;
    private TextView tvUsernameValue;
    private TextView tvPasswordValue;

    private EditText etAPN;
    private EditText etUsername;
    private EditText etPassword;

    /**
     * Cached copies of the last known values, and these, not the widgets, are what Done sends. The
     * watchers compare new text against them, so a setText with the same value does not count as
     * an edit.
     */
    private boolean auto;
    private String apn = "";
    private String username = "";
    private String password = "";
    /* --------------------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View topView = inflater.inflate(R.layout.fragment_settings_admin_satellite_apn, container, false);

        this.setHasOptionsMenu(true);

        tvAPNValue = topView.findViewById(R.id.tvAPNValue);
        tvUsernameValue = topView.findViewById(R.id.tvUsernameValue);
        tvPasswordValue = topView.findViewById(R.id.tvPasswordValue);

        etAPN = topView.findViewById(R.id.etAPN);
        etUsername = topView.findViewById(R.id.etUsername);
        etPassword = topView.findViewById(R.id.etPassword);

        // Both callbacks compare against the cache and then refresh it, so one keystroke flags the
        // change only once. With apn "abc", typing "d" makes onTextChanged see "abcd", flag it and
        // cache it, and afterTextChanged then finds the two equal.
        etAPN.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!apn.equals(s.toString())) {
                    settingsModified = true;
                }
                apn = etAPN.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSeq, int start, int before, int count) {
                if (!apn.equals(charSeq.toString())) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onTextChanged APN: " + apn + ", charSeq: " + charSeq);
                    settingsModified = true;
                }
                apn = etAPN.getText().toString();
            }
        });

        // Same compare-then-cache pattern as the APN field, applied to the username.
        etUsername.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!username.equals(s.toString())) {
                    settingsModified = true;
                }
                username = etUsername.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSeq, int start, int before, int count) {
                if (!username.equals(charSeq.toString())) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onTextChanged username: " + username + ", charSeq: " + charSeq);
                    settingsModified = true;
                }
                username = etUsername.getText().toString();
            }
        });

        // Same pattern again for the password, without the debug log.
        etPassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (!password.equals(s.toString())) {
                    settingsModified = true;
                }
                password = etPassword.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSeq, int start, int before, int count) {
                if (!password.equals(charSeq.toString())) {
                    settingsModified = true;
                }

                password = etPassword.getText().toString();
            }
        });

        swAPNAuto = topView.findViewById(R.id.swAPNAuto);
        // Runs both for taps and for setChecked from updateAPNValues. Because updateAPNValues
        // assigns auto first, a fetched value arrives with auto equal to checked and is not
        // counted as an edit. Turning auto on hides the edit fields, and turning it off shows
        // them.
        swAPNAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (auto != checked) {
                    settingsModified = true;
                }
                auto = checked;
                showEditMode(!auto);
            }
        });

        RelativeLayout rlAPNAuto = topView.findViewById(R.id.rlAPNAuto);
        // Tapping the whole row flips the switch, and marks the settings modified before the
        // switch listener runs its own check.
        rlAPNAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsModified = true;
                swAPNAuto.setChecked(!swAPNAuto.isChecked());
            }
        });

        return topView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu so only the menu_settings Done and progress items
        // appear.
        menu.clear();

        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // Done uses a custom action view, whose clicks are forwarded here into
        // onOptionsItemSelected so they take the same path as a menu selection.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_done) {

            // Unchanged settings skip the request and return straight to the admin settings.
            // Otherwise the progress item replaces Done until the SET response event arrives.
            if (settingsModified) {
                // Sends all cached fields, including the APN, username and password, even when
                // auto is on.
                APIManager.request(new SetAPNSettingsRequest(new APIRequest.header(API.SETSATELLITEAPNSETTING_REQUEST, 1), auto, apn, username, password));
                showProgress(true);
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps Done for the progress item or back again, and does nothing while the menu has not been
     * created.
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
    public void onStart() {
        // register This Fragment as an EventBus listener
        super.onStart();
        EventBus.getDefault().register(this);

        // Asks for the current setting, once this screen listens for the reply. updateAPNValues
        // fills the screen when the response event arrives.
        // Skipped once the user has edited the values, so a reply cannot replace those edits.
        if (!settingsModified) {
            APIRequest apiRequestGetAPNSetting = new APIRequest(new APIRequest.header(API.GETSATELLITEAPNSETTING_REQUEST, 1));
            APIManager.request(apiRequestGetAPNSetting);
        }
    }

    @Override
    public void onStop() {
        // Stops event delivery while the fragment is not started. The isRegistered check makes a
        // repeated call harmless.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    private void updateAPNValues(GetAPNSettingResponse getAPNSettingResponse) {
        // A response without an apn object leaves the screen untouched.
        if (getAPNSettingResponse.apn != null) {

            // The caches are set before the widgets so the switch listener and text watchers fired
            // by the setChecked and setText calls below see equal values and leave
            // settingsModified false.
            auto = getAPNSettingResponse.apn.auto;
            apn = getAPNSettingResponse.apn.apn;
            username = getAPNSettingResponse.apn.username;
            password = getAPNSettingResponse.apn.password;

            swAPNAuto.setChecked(auto);

            tvAPNValue.setText(apn);
            tvUsernameValue.setText(username);
            tvPasswordValue.setText(password);

            etAPN.setText(apn);
            etUsername.setText(username);
            etPassword.setText(password);

            // Called explicitly because setChecked does not fire the listener when the switch
            // already has that state, so the edit mode would otherwise stay stale.
            showEditMode(!auto);
        }
    }

    /**
     * editable true shows the EditTexts and hides the read-only TextViews, and false does the
     * reverse. Callers pass !auto.
     */
    private void showEditMode(boolean editable) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "showEditMode: " + editable);

        tvAPNValue.setVisibility(editable ? View.GONE : View.VISIBLE);
        tvUsernameValue.setVisibility(editable ? View.GONE : View.VISIBLE);
        tvPasswordValue.setVisibility(editable ? View.GONE : View.VISIBLE);

        etAPN.setVisibility(editable ? View.VISIBLE : View.GONE);
        etUsername.setVisibility(editable ? View.VISIBLE : View.GONE);
        etPassword.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void onBackPressed() {

        // Acts only while this screen is visible, so a back event delivered while it is hidden
        // does nothing.
        if (getUserVisibleHint() && this.isVisible()) {

            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified) {

                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");

                // With unsaved edits, the return to the admin settings is handed to the discard
                // dialog as a Runnable instead of being posted at once.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                    }
                });
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent settingsBackPressedEvent) {
        // EventBus delivers on the posting thread by default, and onBackPressed may show a dialog,
        // so the call is moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetSatelliteAPNSettingResponseEvent(GetSatelliteAPNSettingResponseEvent getSatelliteAPNSettingResponseEvent) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "received onGetSatelliteAPNSettingResponseEvent");

        // The activity is null once the fragment is detached, and the response is then dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAPNValues(getSatelliteAPNSettingResponseEvent.getAPNSettingResponse);
                }
            });
        }
    }

    @Subscribe
    public void onSetSatelliteAPNSettingResponseEvent(SetSatelliteAPNSettingResponseEvent setSatelliteAPNSettingResponseEvent) {
        // Either way the progress item is restored on the UI thread. On success the transaction
        // event is posted right away from this thread, without waiting for that runnable.
        if (setSatelliteAPNSettingResponseEvent.setAPNSettingsResponse.header.result == APIResult.SUCCESS) {
            // handle this transaction success on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
        } else {
            // handle this setting transaction failure on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    // The failure message is a general one; the result code is not shown.
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
                }
            });
        }
    }
}
