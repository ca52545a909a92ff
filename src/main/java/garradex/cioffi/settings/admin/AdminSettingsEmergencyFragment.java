/*
 * Lets an admin view and edit the network emergency number. On resume it requests the current
 * value from the API, and the get-response event arriving over EventBus fills the field and the
 * on-screen text. Tapping the row, or an AdminNetworkSettingsDialogEvent with action 0, opens a
 * dialog that accepts 3 to 8 characters, stores the entry locally and marks the screen modified.
 * Done then sends a set request and shows a progress item until the set-response event arrives. A
 * successful save, or Done with nothing modified, posts a SettingsTransactionEvent that returns to
 * the admin settings. The handlers receive events only between onStart and onStop.
 */
package garradex.cioffi.settings.admin;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetEmergencyNumberSettingResponse;
import beam.cioffiapilib.api.SetEmergencyNumberSettingRequest;
import beam.cioffiapilib.events.GetEmergencyNumberSettingResponseEvent;
import beam.cioffiapilib.events.SetEmergencyNetworkSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputLayout;
import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.AdminNetworkSettingsDialogEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsEmergencyFragment extends Fragment {

    private static final String TAG = AdminSettingsEmergencyFragment.class.getSimpleName();
    /**
     * Action codes compared against AdminNetworkSettingsDialogEvent.action; senders must use these
     * values to show the dialog, dismiss it or flag its input as invalid.
     */
    public static final int SHOW_EMERGENCY_DIALOG = 0;
    public static final int HIDE_EMERGENCY_DIALOG = 1;
    public static final int INVALIDATE_EMERGENCY_DIALOG = 2;

    //Menu Items
    private MenuItem menuActionProgress;
    private MenuItem menuActionDone;

    /**
     * Set by any accepted OK in the dialog, even when the number is unchanged. It decides whether
     * Done sends a request and whether back asks to discard. Nothing in this class resets it.
     */
    private boolean settingsModified = false;
    /**
     * Last value taken from the API or the dialog. It stays null until a get response with a
     * network section arrives, and Done sends it as-is.
     */
    private String emergencyNumber;

    private TextView tvNetworkEmergencyNumberValue;

    /**
     * Most recently created dialog, kept so onDestroyView and the HIDE and INVALIDATE actions can
     * reach it after showEmergencyNumberDialog returns.
     */
    private AlertDialog alertEmergencyNumber;
    /**
     * Field reference to the dialog's input layout, used by the INVALIDATE action to put the error
     * on the open dialog.
     */
    private TextInputLayout tiEmergencyNumber;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_admin_emergency, container, false);

        // Required so that onCreateOptionsMenu is called and the Done and progress items exist.
        setHasOptionsMenu(true);

        //Network Emergency Number
        RelativeLayout rlNetworkEmergencyNumber = rootView.findViewById(R.id.rlNetworkEmergencyNumber);
        tvNetworkEmergencyNumberValue = rootView.findViewById(R.id.tvNetworkEmergencyNumberValue);

        rlNetworkEmergencyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmergencyNumberDialog();
            }
        });

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by the activity or other fragments, so only this
        // menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);

        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // The Done item has an action view, so taps on it are forwarded here to
        // onOptionsItemSelected by hand.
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

            case R.id.action_done: {

                // With no accepted edit, Done returns to the admin screen without contacting the
                // API.
                if (settingsModified) {

                    APIRequest settingsRequest = new SetEmergencyNumberSettingRequest(
                            new APIRequest.header(API.SETEMERGENCYNUMBERSETTING_REQUEST, 1),
                            emergencyNumber
                    );
                    APIManager.request(settingsRequest);
                    // The progress item stays visible until
                    // onSetEmergencyNetworkSettingResponseEvent hides it.
                    showProgress(true);

                }else {
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                }

                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }

    /**
     * A null menuActionProgress means the menu has not been created yet, so calls made before
     * onCreateOptionsMenu do nothing.
     */
    private void showProgress(boolean bool){

        if (menuActionProgress != null) {
            if (bool) {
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
        // Pairs with the guarded unregister in onStop, so the @Subscribe handlers below fire only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the fragment's view.
        if (alertEmergencyNumber != null && alertEmergencyNumber.isShowing()) {
            alertEmergencyNumber.dismiss();
        }
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();

        //Get transaction settings
        APIRequest settingsRequest = new APIRequest(
                new APIRequest.header(API.GETEMERGENCYNUMBERSETTING_REQUEST, 1)
        );
        // Runs on every resume. When the response has a network section, it overwrites any unsaved
        // local edit, while settingsModified stays true.
        APIManager.request(settingsRequest);
    }

    private void updateEmergencyNumberSetting(GetEmergencyNumberSettingResponse response){

        // A response without a network section keeps the previous value, and the text view is
        // still set with it.
        if (response.network != null) {
            emergencyNumber = response.network.emergencyNumber;
        }

        if (tvNetworkEmergencyNumberValue != null) {

            tvNetworkEmergencyNumberValue.setText(emergencyNumber);
        }

    }

    private void showEmergencyNumberDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_networksettings_emergencynumber, null);
        builder.setView(dialogView);
        // Kept final so the button and animation callbacks dismiss this exact dialog instance.
        final AlertDialog thisDialog = builder.create();


        final CardView revealView = dialogView.findViewById(R.id.revealView);
        tiEmergencyNumber = dialogView.findViewById(R.id.tiEmergencyNumber);
            final TextInputLayout tiEmergencyNumber = dialogView.findViewById(R.id.tiEmergencyNumber);
        final EditText etEmergencyNumber = tiEmergencyNumber.getEditText();
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnOK= dialogView.findViewById(R.id.btnOK);


        // Pre-fills the input with the current value; while that value is null the field starts
        // empty.
        if(etEmergencyNumber != null) {
            etEmergencyNumber.setText(emergencyNumber);
        }

        if (etEmergencyNumber != null) {
            etEmergencyNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clears a validation error as soon as the user edits the text.
                    etEmergencyNumber.setError(null);
                }
            });
        }


        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejected input leaves the dialog open with its error shown, and nothing is
                // stored.
                if(validateEmergencyNumber(tiEmergencyNumber)) {

                    settingsModified = true; //assume its always true, no comparison is done
                    if (etEmergencyNumber != null) {
                        emergencyNumber = etEmergencyNumber.getText().toString();
                    }
                    tvNetworkEmergencyNumberValue.setText(emergencyNumber);
                    // Dismissal waits for the end of the unreveal animation so the card collapses
                    // before the dialog closes.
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
            public void onClick(View view) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        thisDialog.dismiss();
                    }
                }).start();
            }
        });

        alertEmergencyNumber = thisDialog;
        // The reveal starts once the dialog window is shown. If it throws, the error is logged and
        // the dialog stays open without the animation.
        alertEmergencyNumber.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e){
                    LogManager.getInstance().log(LogLevel.ERROR,TAG,"Reealator error",e);
                }
            }
        });

        Window window = alertEmergencyNumber.getWindow();
        if (window != null) {
            // A transparent window background leaves only the revealed card visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        alertEmergencyNumber.show();
    }

    private boolean validateEmergencyNumber(TextInputLayout tilEmergencyNumber) {
        if(tilEmergencyNumber.getEditText() != null) {
            // Only length is checked: "112" (3 characters) passes, while "12" (2) and "123456789"
            // (9) fail. Non-digit characters are not rejected.
            if ((tilEmergencyNumber.getEditText().getText().length() < 3) || (tilEmergencyNumber.getEditText().getText().length()) > 8) {
                tilEmergencyNumber.setError(getText(R.string.networksettings_eror_invalid_emergency_number));
                return false;
            }
        }
        // An input layout without an EditText counts as valid.
        return true;
    }

    private void onBackPressed(){

        // The back event is acted on only while this fragment is the one shown on screen.
        if (getUserVisibleHint() && isVisible()) {

            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");
                // The admin screen is posted only if the user confirms the discard. Unsaved edits
                // are then dropped without being sent.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(
                                new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
                    }
                });

            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
            }

        }

    }

    //region EVENTS
    //####################################
    //EVENTS

    @org.greenrobot.eventbus.Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event){

        // Delivery may happen off the main thread, so the UI work is posted to it; getActivity()
        // must be non-null when the event arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onGetEmergencyNumberSettingResponseEvent(GetEmergencyNumberSettingResponseEvent event){
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received GetEmergencyNumberSettingResponseEvent: "+event.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                updateEmergencyNumberSetting(event.getEmergencyNumberSettingResponse);
            }
        });

    }

    @org.greenrobot.eventbus.Subscribe
    public void onSetEmergencyNetworkSettingResponseEvent(SetEmergencyNetworkSettingResponseEvent event){
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received SetEmergencyNetworkSettingResponseEvent: "+event.toString());

        // Only SUCCESS leaves this screen. Any other result keeps the user here with an error
        // dialog whose text APITextHelper derives from the result code.
        if (event.setEmergencyNumberSettingResponse.header.result == APIResult.SUCCESS) {


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });

            EventBus.getDefault().post(
                    new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ADMIN));
        }else {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(),
                            getString(R.string.error_alert_title),
                            APITextHelper.getAPIErrorDescription(getContext(),
                                    event.setEmergencyNumberSettingResponse.header.result));
                }
            });

        }


    }

    @org.greenrobot.eventbus.Subscribe
    public void onAdminNetworkSettingsDialogEvent(AdminNetworkSettingsDialogEvent event){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Action values other than the three constants are ignored.
                if (event.action == SHOW_EMERGENCY_DIALOG) {
                    showEmergencyNumberDialog();
                } else if (event.action == HIDE_EMERGENCY_DIALOG) {
                    if (alertEmergencyNumber != null && alertEmergencyNumber.isShowing()) {
                        alertEmergencyNumber.dismiss();
                    }
                } else if (event.action == INVALIDATE_EMERGENCY_DIALOG) {
                    // INVALIDATE only marks the input as invalid while a dialog is showing; it
                    // does not close the dialog.
                    if (alertEmergencyNumber != null && alertEmergencyNumber.isShowing()) {
                        if (tiEmergencyNumber != null) {
                            tiEmergencyNumber.setError(getText(R.string.networksettings_eror_invalid_emergency_number));
                        }
                    }
                }
            }
        });

    }

    //####################################
    //endregion

}
