/*
 * Shows and edits a device's Wi-Fi access-point settings (SSID, channel, open or WPA2
 * authentication, passphrase) and sends them back through the API. onStart registers on the
 * EventBus and asks for the current settings; the GetWifiSettingsResponseEvent handler stores them
 * in CioffiStatus and fills the views on the UI thread. The SSID and channel dialogs, the
 * passphrase field and the auth radio buttons write into the fields and set settingsModified. The
 * Done action validates the passphrase and then either sends a SetWifiSettingsRequest or navigates
 * back. Other EventBus events can open or close the dialogs, set field errors, trigger back
 * handling or move to the parent screen.
 */
package garradex.cioffi.settings.admin;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetWifiSettingsResponse;
import beam.cioffiapilib.api.SetWifiSettingsRequest;
import beam.cioffiapilib.events.AlertNotificationEvent;
import beam.cioffiapilib.events.GetWifiSettingsResponseEvent;
import beam.cioffiapilib.events.SetWifiSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputLayout;
import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.AdminWifiSettingsDialogEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsWifiFragment extends Fragment {

    private static final String TAG = AdminSettingsWifiFragment.class.getSimpleName();

    private TextView tvWifiChannelValue;
    private TextView tvWifiSSIDValue;
    private TextInputLayout tiWifiPassphrase;
    private TextInputLayout tiWifiSSID;
    private AppCompatRadioButton rbWifiAuthOpen;
    private AppCompatRadioButton rbWifiAuthWPA2;
    private LinearLayout llWifiPSK;

    /**
     * Set by every user edit and by programmatic passphrase changes that are not undone. It
     * decides whether Done sends a request, whether Back asks before discarding, and whether
     * onStart reloads from the device. The fragment instance keeps it across onStop/onStart, so
     * edits survive a stop and restart.
     */
    private boolean settingsModified;
    /**
     * Bounds of the channel NumberPicker, so the dialog only offers channels 1 through 11.
     */
    private static final int WIFI_CHANNEL_MIN = 1;
    private static final int WIFI_CHANNEL_MAX = 11;

    /**
     * Point at the most recently created channel and SSID dialogs so that
     * AdminWifiSettingsDialogEvent can dismiss them.
     */
    private AlertDialog alertWifiChannel;
    private AlertDialog alertSSID;

    /**
     * Working copy of the settings. It is filled from the device response and changed by the
     * dialogs and controls, and its values are what the Done action sends.
     */
    private String wifiSsid;
    private int wifiChannel;
    /**
     * Tracks the auth state the radio listeners compare against, so they only react to a real
     * change between open and WPA2.
     */
    private boolean useAuthentication = false;
    private String wifiPassphrase;

    /**
     * Null until onCreateOptionsMenu runs, which is why showProgress checks for null first.
     */
    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;

    public AdminSettingsWifiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings_wifi, container, false);

        // Without this call onCreateOptionsMenu is never invoked, and the Done and progress items
        // would not exist.
        setHasOptionsMenu(true);

        RelativeLayout rlWifiChannel = v.findViewById(R.id.rlWifiChannel);
        rlWifiChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog();
            }
        });

        RelativeLayout rlWifiSSID = v.findViewById(R.id.rlWifiSSID);
        rlWifiSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSSIDDialog();
            }
        });

        tvWifiChannelValue = v.findViewById(R.id.tvWifiChannelValue);
        tvWifiSSIDValue = v.findViewById(R.id.tvWifiSSIDValue);

        tiWifiPassphrase = v.findViewById(R.id.tiWifiPassphrase);
        // The watcher also fires for programmatic changes such as setText and clear. Those changes
        // set settingsModified too, which is why updateWifiSettings saves and restores the flag
        // around its setText.
        tiWifiPassphrase.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wifiPassphrase = tiWifiPassphrase.getEditText().getText().toString();
                settingsModified = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                wifiPassphrase = tiWifiPassphrase.getEditText().getText().toString();
                settingsModified = true;
            }
        });

        llWifiPSK = v.findViewById(R.id.llWifiPSK);

        rbWifiAuthOpen = v.findViewById(R.id.rbWifiAuthOpen);
        rbWifiAuthWPA2 = v.findViewById(R.id.rbWifiAuthWPA2);

        // Shows the passphrase section only while WPA2 is checked. When the user switches from
        // open to WPA2, the listener marks the settings modified and clears the field. The clear
        // also runs the text watcher, so wifiPassphrase becomes the empty string.
        rbWifiAuthWPA2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llWifiPSK.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!useAuthentication && isChecked) {
                    // Authentication was turned on
                    settingsModified = true;
                    useAuthentication = true;
                    tiWifiPassphrase.getEditText().getText().clear();
                }
            }
        });

        // Switching from WPA2 to open drops the passphrase, so the request carries null. The text
        // in the hidden field stays as it was.
        rbWifiAuthOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (useAuthentication && isChecked) {
                    // Authentication was turned off
                    settingsModified = true;
                    useAuthentication = false;
                    wifiPassphrase = null;
                }
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items that other fragments or the activity may have added, so only the settings
        // menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // Clicks on an item's custom action view do not reach onOptionsItemSelected, so this
        // listener forwards them to it.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    /**
     * Done runs validateWifiAuth first. On failure the error is shown on the passphrase field and
     * nothing is sent. If nothing changed, the method posts the admin settings transaction and
     * leaves the screen. Otherwise it sends the current field values and shows the progress item
     * until onSetWifiSettingResponseEvent hides it. True is returned for Done in all three cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done: {
                if (validateWifiAuth(tiWifiPassphrase)) {
                    if(settingsModified){
                        // Send request to set Wi-Fi settings
                        SetWifiSettingsRequest setWifiSettingsRequest = new SetWifiSettingsRequest(
                               new APIRequest.header(API.SETWIFISETTINGS_REQUEST, 1), wifiSsid, wifiChannel,
                               useAuthentication, wifiPassphrase);
                        APIManager.request(setWifiSettingsRequest);
                        showProgress(true);
                    }else {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                    }
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Swaps the Done item and the progress item. It does nothing when the menu has not been
     * created yet.
     */
    private void showProgress(boolean show){
        if(menuActionProgress != null) {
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
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");

        // Registration comes before the request, so the response event reaches this fragment when
        // the bus delivers it.
        EventBus.getDefault().register(this);

        // Send request to get Wi-Fi settings, unless the user has edits that a reload would overwrite
        if (!settingsModified) {
            APIRequest wifiSettingsRequest = new APIRequest(new APIRequest.header(API.GETWIFISETTINGS_REQUEST, 1));
            APIManager.request(wifiSettingsRequest);
        }
    }

    @Override
    public void onStop() {

        // Unregistering here stops events from updating views or posting navigation after the
        // fragment has stopped.
        EventBus.getDefault().unregister(this);

        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        super.onStop();
    }

    /**
     * Copies the response into the working fields and then the views. Each view is null-checked
     * because a response can arrive before onCreateView. useAuthentication is set before
     * setChecked, so the WPA2 listener does not treat the change as a user switch and does not
     * clear the passphrase it just received.
     */
    private void updateWifiSettings(GetWifiSettingsResponse getWifiSettingsResponse){

        wifiSsid = getWifiSettingsResponse.wifi.ssid;
        wifiChannel = getWifiSettingsResponse.wifi.channel;
        useAuthentication = getWifiSettingsResponse.wifi.auth;
        wifiPassphrase = getWifiSettingsResponse.wifi.password;

        if(tvWifiSSIDValue != null){
            tvWifiSSIDValue.setText(wifiSsid);
        }
        if(tvWifiChannelValue != null){
            tvWifiChannelValue.setText(String.valueOf(wifiChannel));
        }
        if(rbWifiAuthOpen != null){
            if(useAuthentication){
                // setText runs the passphrase watcher, which sets settingsModified. Restoring the
                // saved value keeps a device reload from counting as a user edit. For example, the
                // flag stays false after the initial load.
                boolean modified = settingsModified;
                tiWifiPassphrase.getEditText().setText(wifiPassphrase);
                settingsModified = modified;
                // The fields are already set when the radio button is checked. The WPA2 listener
                // therefore only changes the visibility of the passphrase section.
                rbWifiAuthWPA2.setChecked(true);
            }else{
                rbWifiAuthOpen.setChecked(true);
            }
        }
    }

    /**
     * Builds a new channel dialog on each call. The picker starts at the current wifiChannel. OK
     * writes the picked value to the label and field and marks the settings modified. OK and
     * Cancel both play the unreveal animation and dismiss the dialog only when it ends.
     */
    private void showChannelDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated with no parent because the dialog owns the view's window.
        @SuppressLint("InflateParams") View dialog_channel = inflater.inflate(R.layout.dialog_wifisettings_channel, null);
        alertDialogBuilder.setView(dialog_channel);
        final AlertDialog dialog = alertDialogBuilder.create();
        final NumberPicker npWifiChannel = dialog_channel.findViewById(R.id.npWifiChannel);
        npWifiChannel.setMinValue(WIFI_CHANNEL_MIN);
        npWifiChannel.setMaxValue(WIFI_CHANNEL_MAX);

        final CardView revealView = dialog_channel.findViewById(R.id.revealView);

        final Button btnCancel = dialog_channel.findViewById(R.id.btnCancel);
        final Button btnOk = dialog_channel.findViewById(R.id.btnOK);

        npWifiChannel.setValue(wifiChannel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWifiChannelValue.setText(String.valueOf(npWifiChannel.getValue()));
                wifiChannel = npWifiChannel.getValue();
                settingsModified = true;

                // Dismissing in the end action lets the collapse animation finish before the
                // dialog window goes away.
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }).start();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }).start();
            }
        });

        // Each call builds a new dialog and overwrites the field. The button callbacks dismiss
        // the dialog they belong to.
        alertWifiChannel = dialog;
        // The reveal animation starts in onShow, once the dialog is on screen. Any exception it
        // throws is logged so that the dialog still appears.
        alertWifiChannel.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
                }
            }
        });
        // A transparent window background lets only the revealed CardView show, without the
        // default dialog frame.
        Window window = alertWifiChannel.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertWifiChannel.show();
    }

    /**
     * Works like showChannelDialog, but for the SSID. It also stores the dialog's input layout in
     * tiWifiSSID, so validation and the event-driven error cases use the latest dialog's field. OK
     * only closes the dialog when validateWifiSSID passes.
     */
    private void showSSIDDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());

        @SuppressLint("InflateParams") View dialog_wifi_ssid = inflater.inflate(R.layout.dialog_wifisettings_ssid, null);
        alertDialogBuilder.setView(dialog_wifi_ssid);
        final AlertDialog dialog = alertDialogBuilder.create();
        tiWifiSSID = dialog_wifi_ssid.findViewById(R.id.tiWifiSSID);
        final EditText etWifiSSID = tiWifiSSID.getEditText();

        final CardView revealView = dialog_wifi_ssid.findViewById(R.id.revealView);

        final Button btnCancel = dialog_wifi_ssid.findViewById(R.id.btnCancel);
        final Button btnOk = dialog_wifi_ssid.findViewById(R.id.btnOK);

        etWifiSSID.setText(wifiSsid);
        etWifiSSID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears any validation error as soon as the user types again.
                tiWifiSSID.setError(null);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateWifiSSID(tiWifiSSID)) {
                    // Trimmed, matching what validateWifiSSID checked. For example, "  Lobby " is
                    // stored and shown as "Lobby".
                    String wifiSSID = etWifiSSID.getText().toString().trim();
                    tvWifiSSIDValue.setText(wifiSSID);
                    settingsModified = true;
                    wifiSsid = wifiSSID;

                    Revealator.unreveal(revealView).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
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
                        dialog.dismiss();
                    }
                }).start();
            }
        });

        alertSSID = dialog;
        alertSSID.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
                }
            }
        });
        Window window = alertSSID.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertSSID.show();
    }

    /**
     * Trims the text, then accepts it only if its length is 1 to 32 and every char is between 0x20
     * and 0x7f. The first failing rule sets its error on the layout and returns false. A layout
     * without an EditText validates as the empty string and fails the length check.
     */
    private boolean validateWifiSSID(@NonNull TextInputLayout tilWifiSSID) {

        String wifiSSID = "";
        if(tilWifiSSID.getEditText() != null) {
            wifiSSID = tilWifiSSID.getEditText().getText().toString().trim();
        }

        if (wifiSSID.length() < 1 || wifiSSID.length() > 32) {
            tilWifiSSID.setError(getText(R.string.wifisettings_error_ssid_length));
            return false;
        }

        // Rejects control chars and anything above 0x7f. For example, "Café" fails on 'é' (0xE9),
        // and a string with a tab fails on 0x09.
        for (int i = 0; i < wifiSSID.length(); i++) {
            if (wifiSSID.charAt(i) < 0x20 || wifiSSID.charAt(i) > 0x7f) {
                tilWifiSSID.setError(getText(R.string.wifisettings_error_ssid_invalid));
                return false;
            }
        }

        return true;
    }

    /**
     * Checks only while WPA2 is checked, reading the radio button instead of useAuthentication.
     * The raw passphrase, not trimmed, must be 8 to 63 chars long, with each char between 0x20 and
     * 0x7f. For example, "abc1234" (7 chars) gets the length error, and "secret\tkey" gets the
     * invalid-char error. When open is selected the method always returns true.
     */
    private boolean validateWifiAuth(@NonNull TextInputLayout tilWifiPassphrase ) {

        if (rbWifiAuthWPA2.isChecked()) {
            //WPA2 was selected
            if (tilWifiPassphrase.getEditText().getText().length() < 8 || tilWifiPassphrase.getEditText().getText().length() > 63) {
                tilWifiPassphrase.setError(getText(R.string.wifisettings_error_wifi_pass_length));
                return false;
            }
            String wifiPassphrase = tilWifiPassphrase.getEditText().getText().toString();
            for (int i = 0; i < wifiPassphrase.length(); i++) {
                if (wifiPassphrase.charAt(i) < 0x20 || wifiPassphrase.charAt(i) > 0x7f) {
                    tilWifiPassphrase.setError(getText(R.string.wifisettings_error_wifi_pass_invalid));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread from onSettingsBackPressedEvent. The event goes to every registered
     * subscriber, so the visibility check limits the handling to this fragment when it is on
     * screen. With unsaved edits the user is asked before the admin transaction is posted. Without
     * edits the method navigates at once.
     */
    private void onBackPressed(){
        if(getUserVisibleHint() && isVisible()){
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if(settingsModified){
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                    }
                });
            }else{
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }
        }
    }

    /**
     * EventBus calls this on the posting thread, so the UI work is handed to the activity's UI
     * thread. It is skipped when the fragment is detached and getActivity is null.
     */
    @Subscribe
    public void onSettingsBackPressedEvent(SettingsBackPressedEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "received SettingsBackPressedEvent");

        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The shared status is updated on the posting thread even when the fragment is detached. Only
     * the view update needs the activity. The response is applied whatever the state of
     * settingsModified.
     */
    @Subscribe
    public void onGetWifiSettingsResponseEvent(GetWifiSettingsResponseEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "received GetWifiSettingsResponseEvent");

        // Update CioffiStatus Wi-Fi Settings containing current settings
        CioffiStatus.setWifiSettings(event.getWifiSettingsResponse);

        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateWifiSettings(event.getWifiSettingsResponse);
                }
            });
        }
    }

    /**
     * On success the shared status gets the values the device confirmed, the progress item is
     * hidden when attached, and the admin transaction is posted even when detached. On failure,
     * when attached, progress is hidden and a general error dialog is shown, and the user's edits
     * stay in place.
     */
    @Subscribe
    public void onSetWifiSettingResponseEvent(SetWifiSettingsResponseEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "received SetWifiSettingsResponseEvent");

        if(event.setWifiSettingsResponse.header.result == APIResult.SUCCESS){
            // Update CioffiStatus Wi-Fi Settings containing current settings
            CioffiStatus.setWifiSettings(event.setWifiSettingsResponse);

            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                });
            }

            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
        }else if(getActivity()!=null) {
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
     * Posts the parent settings transaction, on the UI thread, only for alerts whose type equals
     * 4. Alerts of every other type are only logged.
     */
    @Subscribe
    public void onAlertNotificationEvent(final AlertNotificationEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "received AlertNotificationEvent");

        if(event.alertNotification.alert.type == 4) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
                    }
                });
            }
        }
    }

    /**
     * Lets code outside the fragment drive its dialogs and errors on the UI thread. Actions 1 and
     * 0 open a new channel or SSID dialog when show is true, and otherwise dismiss the tracked
     * dialog if it is showing. Actions 4 and 5 set the SSID length or invalid-char error, and
     * actions 2 and 3 set the passphrase errors. Any other action value does nothing.
     */
    @Subscribe
    public void onAdminWifiSettingsDialogEvent(AdminWifiSettingsDialogEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "received AdminWifiSettingsDialogEvent");

        if(getActivity()!=null) {
            final AdminWifiSettingsDialogEvent threadEvent = event;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch(threadEvent.action){
                        case 1:{
                            if (threadEvent.show) {
                                showChannelDialog();
                            } else if (alertWifiChannel != null && alertWifiChannel.isShowing()) {
                                alertWifiChannel.dismiss();
                            }
                            break;
                        }
                        case 0:{
                            if (threadEvent.show) {
                                showSSIDDialog();
                            } else if (alertSSID != null && alertSSID.isShowing()) {
                                alertSSID.dismiss();
                            }
                            break;
                        }
                        // These error cases write to tiWifiSSID, which is only assigned once
                        // showSSIDDialog has run.
                        case 4:{
                            tiWifiSSID.setError(getText(R.string.wifisettings_error_ssid_length));
                            break;
                        }
                        case 5:{
                            tiWifiSSID.setError(getText(R.string.wifisettings_error_ssid_invalid));
                            break;
                        }
                        case 2:{
                            tiWifiPassphrase.setError(getText(R.string.wifisettings_error_wifi_pass_length));
                            break;
                        }
                        case 3:{
                            tiWifiPassphrase.setError(getText(R.string.wifisettings_error_wifi_pass_invalid));
                            break;
                        }
                    }
                }
            });
        }
    }
}
