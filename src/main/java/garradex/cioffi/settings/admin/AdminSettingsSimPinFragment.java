/*
 * Shows whether SIM PIN protection is on and, when the SIM is usable, a list of option rows that
 * post the SETTINGS_TAG_SIMPINENABLE and SETTINGS_TAG_SIMPINCHANGE transaction events. Each start
 * registers on the EventBus and requests the SIM status. The reply is stored in CioffiStatus on
 * the UI thread, then mapped by presence, then enable state, then lock status to either a message
 * or the options list. The on/off label is set from the enable state after each reply, whichever
 * branch ran.
 */
package garradex.cioffi.settings.admin;

import garradex.cioffi.settings.enums.SettingsTransaction;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetSIMStatusResponse;
import beam.cioffiapilib.events.GetSIMStatusResponseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;

public class AdminSettingsSimPinFragment extends Fragment {

    private static final String TAG = AdminSettingsSimPinFragment.class.getSimpleName();

    /**
     * The on/off label for the enable state, set by updateEnabledStatus after each reply.
     */
    private TextView tvSimPinEnabledValue;
    private TextView tvSIMMessage;
    /**
     * llSIMOptions and tvSIMMessage are swapped against each other: each branch that changes the
     * views shows one and hides the other.
     */
    private LinearLayout llSIMOptions;
    private LinearLayout llSimPinChangePin;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_simpin, container, false);
        setHasOptionsMenu(true);

        // The lock row and the change-PIN row only post transaction events and change nothing on
        // this screen.
        RelativeLayout rlSimLock = view.findViewById(R.id.rlSimLock);
        rlSimLock.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPINENABLE));
            }
        });
        tvSimPinEnabledValue = view.findViewById(R.id.tvSimPinEnabledValue);
        tvSIMMessage = view.findViewById(R.id.tvSIMMessage);
        llSIMOptions = view.findViewById(R.id.llSIMOptions);
        llSimPinChangePin = view.findViewById(R.id.llSimPinChangePin);
        llSimPinChangePin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_SIMPINCHANGE));
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // The status is requested on every start, after registering, so coming back to this screen
        // redraws it from a fresh reply.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETSIMSTATUS_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so replies that arrive while
        // stopped are not handled by this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    private void updateSIMStatus(GetSIMStatusResponse simStatus){
        // Presence 0 or 1 shows the SIM-missing message; other values go on to the enable state.
        switch (simStatus.sim.present.value){
            case 0:
            case 1:
                tvSIMMessage.setVisibility(View.VISIBLE);
                llSIMOptions.setVisibility(View.GONE);
                tvSIMMessage.setText(getText(R.string.dashboard_item_sim_missing));
                break;
            default:
                // Enable states 0, 2 and 4 show the verifying message without looking at the lock
                // status; states outside 0 to 4 leave the views unchanged.
                switch (simStatus.sim.enableStatus.value){
                    case 0:
                    case 2:
                    case 4:
                        tvSIMMessage.setVisibility(View.VISIBLE);
                        llSIMOptions.setVisibility(View.GONE);
                        tvSIMMessage.setText(getText(R.string.simpin_status_verifying_sim_status));
                        break;
                    case 1:
                    case 3:
                        // Only these enable states go on to check the SIM lock status
                        switch (simStatus.sim.status.value){
                            // Lock statuses 0 to 3 each show their own message over the hidden
                            // options; status values above 4 leave the views as they were.
                            case 0:
                                tvSIMMessage.setVisibility(View.VISIBLE);
                                llSIMOptions.setVisibility(View.GONE);
                                tvSIMMessage.setText(getText(R.string.simpinsettings_error_unable_to_read_sim));
                                break;
                            case 1:
                                tvSIMMessage.setVisibility(View.VISIBLE);
                                llSIMOptions.setVisibility(View.GONE);
                                tvSIMMessage.setText(getText(R.string.simpin_status_unlocking));
                                break;
                            case 2:
                                tvSIMMessage.setVisibility(View.VISIBLE);
                                llSIMOptions.setVisibility(View.GONE);
                                tvSIMMessage.setText(getText(R.string.simpin_status_pin_locked));
                                break;
                            case 3:
                                tvSIMMessage.setVisibility(View.VISIBLE);
                                llSIMOptions.setVisibility(View.GONE);
                                tvSIMMessage.setText(getText(R.string.simpin_status_puk_locked));
                                break;
                            // Only status 4 shows the options list.
                            case 4:
                                tvSIMMessage.setVisibility(View.GONE);
                                llSIMOptions.setVisibility(View.VISIBLE);
                                if (simStatus.sim != null) {
                                    // In this branch the enable state is 1 or 3, so the change-PIN
                                    // row shows only for 1, e.g. enable 3 with status 4 shows the
                                    // options without that row.
                                    llSimPinChangePin.setVisibility(simStatus.sim.enableStatus.value == 1
                                            || simStatus.sim.enableStatus.value == 2
                                            ? View.VISIBLE : View.GONE);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }

        if (simStatus.sim != null) {
            // The label is refreshed after every reply, even when a message hides the options.
            updateEnabledStatus(simStatus.sim.enableStatus.value);
        }
    }

    private void updateEnabledStatus(int simEnabledStatus){
        // States 1 and 2 read as on and everything else as off, matching how the enable screen
        // sets its switch.
        switch (simEnabledStatus) {
            case 1:
            case 2:
                tvSimPinEnabledValue.setText(getText(R.string.settings_general_on));
                break;
            default:
                tvSimPinEnabledValue.setText(getText(R.string.settings_general_off));
                break;
        }
    }

    @Subscribe
    public void onGetSIMStatusResponseEvent(final GetSIMStatusResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "received GetSIMStatusResponseEvent: " + event.toString());
        final Activity activity = getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status is cached before the detach check, so CioffiStatus stays current even
                // when nothing is redrawn.
                CioffiStatus.setSIMStatus(event.getSIMStatusResponse);
                // The screen may have been left (its child asks for the same status) before this
                // runs; a detached screen has no views to update.
                if (getActivity() == null) return;
                updateSIMStatus(CioffiStatus.getSIMStatus());
            }
        });
    }

}
