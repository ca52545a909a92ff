/*
 * Offers power-down and restart of the device. Tapping either option opens a confirmation dialog
 * with a reveal animation, and OK sends the matching API request. While the fragment is started, a
 * PowerSettingsDialogEvent on the EventBus can also open the dialog for a given type or dismiss
 * the current one. alertPower holds the most recently built dialog so that the event can close it.
 */
package garradex.cioffi.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;

import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.PowerSettingsDialogEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

/**
 * Provides Power options
 * - Power Down
 * - Restart
 */
public class SettingsPowerFragment extends Fragment {
    private static final String TAG = SettingsPowerFragment.class.getSimpleName();

    /**
     * Type codes shared by the two options and by PowerSettingsDialogEvent.type; any value other
     * than POWERDOWN is handled as a restart.
     */
    public static final int POWERDOWN = 0;
    public static final int RESTART = 1;

    /**
     * Each call to showPowerDownConfirmation overwrites this, so an earlier dialog that is still
     * open can no longer be dismissed by an event.
     */
    private AlertDialog alertPower;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_power, container, false);

        ((TextView)view.findViewById(R.id.tvPowerDown)).setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showPowerDownConfirmation(POWERDOWN);
            }
        });

        ((TextView)view.findViewById(R.id.tvRestart)).setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showPowerDownConfirmation(RESTART);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onStart");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Builds a new dialog on every call and keeps it in alertPower.
     */
    private void showPowerDownConfirmation(final int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_powersettings_confirmation, null);
        builder.setView(dialogView);
        final AlertDialog thisDialog = builder.create();

        final CardView revealView = dialogView.findViewById(R.id.revealView);
        TextView tvPowerDownMessage = dialogView.findViewById(R.id.tvPowerSettingsMessage);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnOK = dialogView.findViewById(R.id.btnOK);

        if(type == POWERDOWN) {
            tvPowerDownMessage.setText(getText(R.string.powersettings_description_confirm_power));
        } else {
            tvPowerDownMessage.setText(getText(R.string.powersettings_description_confirm_restart));
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before the unreveal animation starts, and the dialog is
                // dismissed only when that animation ends.
                if(type == POWERDOWN) {
                    APIManager.request(new APIRequest(new APIRequest.header(API.POWERDOWN_REQUEST, 1)));
                } else {
                    APIManager.request(new APIRequest(new APIRequest.header(API.RESTART_REQUEST, 1)));
                }
                Revealator.unreveal(revealView)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                thisDialog.dismiss();
                            }
                        })
                        .start();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only runs the same closing animation and dismisses the dialog; no request
                // is sent.
                Revealator.unreveal(revealView)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                thisDialog.dismiss();
                            }
                        })
                        .start();
            }
        });

        alertPower = thisDialog;
        // The reveal runs once the dialog is shown; if it throws, the error is only logged and the
        // dialog stays visible without the animation.
        alertPower.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e){
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
                }
            }
        });

        // A transparent window background keeps the dialog's own frame from showing around the
        // revealed card.
        Window window = alertPower.getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertPower.show();
    }

    @Subscribe
    public void onPowerSettingsDialogEvent(final PowerSettingsDialogEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received PowerSettingsDialogEvent: " + event.show + ", res: " + event.type);
        // Subscribers with the default thread mode run on the posting thread, so dialog work is
        // moved onto the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(event.show)
                    showPowerDownConfirmation(event.type);
                else {
                    // Dismisses only a dialog that exists and is on screen, so a hide event
                    // without a dialog does nothing.
                    if(alertPower != null && alertPower.isShowing())
                        alertPower.dismiss();
                }
            }
        });
    }
}
