/*
 * Offers confirmation dialogs for clearing the saved call password or SMS password. A dialog opens
 * when either option is tapped, or when a ClearPasswordsDialogEvent arrives while the fragment is
 * started; the same event type can also close the dialog. Each confirmation is built fresh with a
 * card that animates in on show. OK clears the chosen password through Restrictions and then
 * animates out before dismissing. Cancel only animates out and dismisses. The alertClearPassword
 * field always points at the newest dialog, and it is the only one an event can close.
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

import beam.cioffiapilib.enums.ClearRestrictionType;

import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.ClearPasswordsDialogEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.Restrictions;

public class SettingsClearPasswordsFragment extends Fragment
{
    private static final String TAG = SettingsClearPasswordsFragment.class.getSimpleName();
    /**
     * Replaced by every new confirmation, so older dialogs that are still open are no longer
     * reachable from here.
     */
    private AlertDialog alertClearPassword;
    /**
     * Created fresh on each onCreateView and used by the OK buttons to clear the saved passwords.
     */
    private Restrictions restrictions;
    /**
     * Set each time a confirmation is built. Each dialog's OK uses the value it had when that
     * dialog was built.
     */
    private String clearType = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_clearpasswords, container, false);
        restrictions = new Restrictions(getContext());

        TextView tvClearCallPass = view.findViewById(R.id.tvClearCallPass);
        TextView tvClearSMSPass = view.findViewById(R.id.tvClearSMSPass);

        tvClearCallPass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showClearPasswordConfirmation(0);
            }
        });

        tvClearSMSPass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showClearPasswordConfirmation(1);
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onStart");
        // ClearPasswordsDialogEvent is received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // restriction: 0 = call, 1 = SMS
    private void showClearPasswordConfirmation(int restriction)
    {
        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        final LayoutInflater factory = LayoutInflater.from(getContext());
        final View dialogLayout = factory.inflate(R.layout.dialog_clearpassword_confirmation, null);

        alertDialog.setView(dialogLayout);

        final CardView revealView = dialogLayout.findViewById(R.id.revealView);

        final Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        final Button btnOK = dialogLayout.findViewById(R.id.btnOK);
        final TextView tvClearMessage = dialogLayout.findViewById(R.id.tvClearPassMessage);

        // Value 0 selects the call message and type; value 1 selects the SMS message and type.
        switch (restriction)
        {
            case 0:
                tvClearMessage.setText(getText(R.string.restrictions_title_clear_call_pass_confirm));
                clearType = ClearRestrictionType.call;
                break;

            case 1:
                tvClearMessage.setText(getText(R.string.restrictions_title_clear_sms_pass_confirm));
                clearType = ClearRestrictionType.sms;
                break;
        }
        final String type = clearType;
        // A one-element array lets the button listeners, which are created before the dialog
        // exists, reach this particular dialog once it is filled in at creation. Each dialog's
        // buttons therefore dismiss their own dialog, not whatever the field points to later.
        final AlertDialog[] thisDialog = new AlertDialog[1];

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Clearing pass for : " + type);
                // The password is cleared as soon as OK is tapped, before the closing animation
                // starts; the type is passed as a one-element array.
                restrictions.clearSavedPassword("SettingsClearPass", getContext(), new String[]{type});
                Revealator.unreveal(revealView).withEndAction(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                thisDialog[0].dismiss();
                            }
                        })
                        .start();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel clears nothing; it only collapses the card and then dismisses.
                Revealator.unreveal(revealView).withEndAction(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                thisDialog[0].dismiss();
                            }
                        })
                        .start();
            }
        });

        alertClearPassword = alertDialog.create();
        // Filling the array here completes the link that the OK and Cancel end actions depend on.
        thisDialog[0] = alertClearPassword;

        alertClearPassword.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                try
                {
                    // Runs when the window appears, so the card animates in as it becomes visible.
                    // Animation errors are logged, and the dialog stays open.
                    Revealator.reveal(revealView).start();
                } catch (Exception ex)
                {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", ex);
                }
            }
        });

        Window window = alertClearPassword.getWindow();
        if (window != null)
        {
            // A transparent window background hides the default dialog frame, so only the card
            // shows.
            ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(color);
        }

        alertClearPassword.show();
    }

    @Subscribe
    public void onClearPasswordsDialogEvent(final ClearPasswordsDialogEvent event)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received ClearPasswordsDialogEvent: " + event.show + ", res: " + event.restriction);
        // The event may be delivered off the main thread, so dialog creation and dismissal are
        // moved onto the UI thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A show event always builds another dialog. A hide event closes only the newest
                // one, and only if it exists and is showing.
                if (event.show)
                {
                    showClearPasswordConfirmation(event.restriction);
                }
                else
                {
                    if (alertClearPassword != null && alertClearPassword.isShowing())
                        alertClearPassword.dismiss();
                }
            }
        });
    }

}
