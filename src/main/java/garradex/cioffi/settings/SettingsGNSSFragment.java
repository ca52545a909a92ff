/*
 * Lets the user pick a preferred and a secondary satellite system, each held as an int code, and
 * saves the pair through the API. onStart registers on the EventBus and, unless the user has
 * already changed something, requests the current settings; the response fills preferred and
 * secondary and refreshes the two value labels. Tapping either row opens a radio dialog whose OK
 * handler writes the chosen code, sets settingsModified and refreshes the labels. The done action
 * rejects equal values, then either sends a set request with a progress item shown or returns
 * straight to the parent settings screen. The set response hides progress and either returns to
 * the parent or shows an error dialog.
 */
package garradex.cioffi.settings;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetGPSPreferredSettingsResponse;
import beam.cioffiapilib.api.SetGPSPreferredSettingsRequest;
import beam.cioffiapilib.events.GetGPSPreferredSettingsResponseEvent;
import beam.cioffiapilib.events.SetGPSPreferredSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.GNSSConfigDialogEvent;
import garradex.buslogic.events.GNSSConfigErrorEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.settings.admin.AdminSettingsWifiFragment;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class SettingsGNSSFragment extends Fragment {
    private static final String TAG = AdminSettingsWifiFragment.class.getSimpleName();

    //region members

    public static final int PREFERRED = 0;
    /**
     * PREFERRED and SECONDARY are passed as the type argument of showGNSSChoices and decide which
     * of the two code fields the dialog reads and writes.
     */
    public static final int SECONDARY = 1;

    private MenuItem menuActionDone;
    private MenuItem menuActionProgress;
    private TextView tvPreferredGPSValue;
    private TextView tvSecondaryGPSValue;
    private TextView tvValidationError;
    /**
     * Holds the most recently built choices dialog so that a GNSSConfigDialogEvent with show false
     * can dismiss it.
     */
    private AlertDialog alertGNSSChoices;

    /**
     * Set true by every OK in the choices dialog, even when the same value is picked again, and
     * never reset here; it decides whether done sends a request, whether onStart fetches again,
     * and whether back asks to discard.
     */
    private boolean settingsModified;

    /**
     * Both codes start at 0, so pressing done before the get response arrives fails validation
     * because the two values are equal.
     */
    private int preferred;
    private int secondary;

    //endregion

    public SettingsGNSSFragment() {
        // Required empty public constructor
    }

    // region Init
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_gps, container, false);
        // Without this call onCreateOptionsMenu is not invoked, and the done and progress items
        // are never added.
        setHasOptionsMenu(true);

        tvPreferredGPSValue = v.findViewById(R.id.tvPreferredGPSValue);
        tvSecondaryGPSValue = v.findViewById(R.id.tvSecondaryGPSValue);
        tvValidationError = v.findViewById(R.id.tvValidationError);
        LinearLayout llPreferredGPS = v.findViewById(R.id.llPreferredGPS);
        LinearLayout llSecondaryGPS = v.findViewById(R.id.llSecondaryGPS);

        llPreferredGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // showGNSSChoices also hides the error label; here its text is cleared as well.
                showGNSSChoices(PREFERRED);
                tvValidationError.setText("");
                tvValidationError.setVisibility(View.GONE);
            }
        });
        llSecondaryGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showGNSSChoices(SECONDARY);
                tvValidationError.setText("");
                tvValidationError.setVisibility(View.GONE);
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the items from menu_settings, dropping any the host activity
        // added.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        View menuActionDoneView = menuActionDone.getActionView();
        // An item with a custom action view does not reach onOptionsItemSelected when its view is
        // tapped, so this listener forwards the click by hand.
        menuActionDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done) {
            if (!validateSelections()) {
                // Returning false leaves the error label showing and sends nothing.
                return false;
            }
            if (settingsModified) {
                // The reply comes back asynchronously as a SetGPSPreferredSettingsResponseEvent,
                // so progress stays visible until onSetGPSPreferredSettingsResponseEvent hides it.
                APIManager.request(new SetGPSPreferredSettingsRequest(new APIRequest.header(API.SETGPSPREFERREDSETTINGS_REQUEST, 1), preferred, secondary));
                showProgress(true);
            } else {
                // With nothing changed there is nothing to save, so the fragment navigates back
                // without an API call.
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean validateSelections() {
        // For example preferred 3 and secondary 3 fail, while preferred 3 and secondary 0 pass.
        if (preferred == secondary) {        // inform user preferred and secondary can't be the same
            tvValidationError.setVisibility(View.VISIBLE);
            tvValidationError.setText(getText(R.string.gnss_error_cant_be_same));
            return false;
        } else {
            tvValidationError.setVisibility(View.GONE);
        }
        return true;
    }

    private void showProgress(final boolean show) {
        // Both items are assigned together in onCreateOptionsMenu, so this check guards calls made
        // before the menu exists.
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
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        // Registering before the request ensures this subscriber is on the bus when the response
        // event is posted.
        EventBus.getDefault().register(this);

        // Skipping the fetch once settingsModified is true keeps unsaved choices across a stop and
        // start instead of overwriting them with the stored values.
        if (!settingsModified)
            APIManager.request(new APIRequest(new APIRequest.header(API.GETGPSPREFERREDSETTINGS_REQUEST, 1)));
    }

    @Override
    public void onStop() {
        // While the fragment is stopped it receives no bus events, including back presses and API
        // responses.
        EventBus.getDefault().unregister(this);
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        super.onStop();
    }

    //endregion


    //region AlertBuilder
    private void showGNSSChoices(final int type) {
        final TextView tvValidationError = this.tvValidationError;        // Hide validation error message
        tvValidationError.setVisibility(View.GONE);

        // Each call builds a new dialog and overwrites alertGNSSChoices. The OK and Cancel
        // handlers dismiss the dialog they belong to when the animation ends.
        AlertDialog.Builder builderUpdate = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gnsssettings_choices, null);
        builderUpdate.setView(view);
        builderUpdate.setCancelable(true);
        final AlertDialog thisDialog = builderUpdate.create();

        final CardView revealView = view.findViewById(R.id.revealView);         // This layout is used for reveal animations
        final Button btnOK = view.findViewById(R.id.btnOK);
        final Button btnCancel = view.findViewById(R.id.btnCancel);
        TextView tvGNSSChoicesTitle = view.findViewById(R.id.tvGNSSChoicesTitle);
        final RadioGroup rgGNSSChoice = view.findViewById(R.id.rgGNSSChoice);
        AppCompatRadioButton rbNone = view.findViewById(R.id.rbNone);

        tvGNSSChoicesTitle.setText(getText((type == PREFERRED) ? R.string.gnss_settings_item_preferred_gnss : R.string.gnss_settings_item_secondary_gnss));
        // Hiding None means the dialog can set code 0 only for the secondary system.
        rbNone.setVisibility((type == PREFERRED) ? View.GONE : View.VISIBLE);
        // GNSS types: 0 = none, 1 = BeiDou, 2 = GLONASS, 3 = GPS
        if (type == PREFERRED) {
            // A code outside 0 to 3 leaves no button checked; pressing OK then matches no case, so
            // the field keeps its value while settingsModified still becomes true.
            switch (preferred) {
                case 0:
                    rgGNSSChoice.check(R.id.rbNone);
                    break;
                case 1:
                    rgGNSSChoice.check(R.id.rbBeidou);
                    break;
                case 2:
                    rgGNSSChoice.check(R.id.rbGlonass);
                    break;
                case 3:
                    rgGNSSChoice.check(R.id.rbGPS);
                    break;
            }
        } else {
            switch (secondary) {
                case 0:
                    rgGNSSChoice.check(R.id.rbNone);
                    break;
                case 1:
                    rgGNSSChoice.check(R.id.rbBeidou);
                    break;
                case 2:
                    rgGNSSChoice.check(R.id.rbGlonass);
                    break;
                case 3:
                    rgGNSSChoice.check(R.id.rbGPS);
                    break;
            }
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This is set before the switch, so OK marks the settings modified even if the
                // choice is unchanged.
                settingsModified = true;
                switch (rgGNSSChoice.getCheckedRadioButtonId()) {
                    case R.id.rbBeidou:
                        if (type == PREFERRED) {
                            preferred = 1;
                        } else {
                            secondary = 1;
                        }
                        break;
                    case R.id.rbGPS:
                        if (type == PREFERRED) {
                            preferred = 3;
                        } else {
                            secondary = 3;
                        }
                        break;
                    case R.id.rbGlonass:
                        if (type == PREFERRED) {
                            preferred = 2;
                        } else {
                            secondary = 2;
                        }
                        break;
                    case R.id.rbNone:
                        if (type == PREFERRED) {
                            preferred = 0;
                        } else {
                            secondary = 0;
                        }
                        break;
                }
                // The labels update at once, before the unreveal animation finishes.
                updateUIValues();

                // The dialog is dismissed only in the end action, so the card animates out before
                // the window closes.
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        thisDialog.dismiss();
                    }
                }).start();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        thisDialog.dismiss();
                    }
                }).start();
            }
        });

        alertGNSSChoices = thisDialog;
        // The reveal starts once the dialog is shown; any exception from it is logged and the
        // dialog stays open without the animation.
        alertGNSSChoices.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception e) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", e);
                }
            }
        });

        Window window = alertGNSSChoices.getWindow();
        if (window != null) {
            // A transparent window background leaves only the CardView's own shape visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertGNSSChoices.show();
    }
    //endregion

    //region Helpers

    private void updatePreferredGPS(final GetGPSPreferredSettingsResponse getGPSPreferredSettingsResponse) {
        // Both codes are copied as received with no range check; a value outside 0 to 3 reaches
        // APITextHelper and leaves no radio button checked.
        preferred = getGPSPreferredSettingsResponse.gnss.preferred;
        secondary = getGPSPreferredSettingsResponse.gnss.secondary;
        updateUIValues();
    }

    private void updateUIValues() {
        // The null checks cover a response or an OK click that arrives before onCreateView has
        // found the labels.
        if (tvPreferredGPSValue != null) {
            tvPreferredGPSValue.setText(APITextHelper.getGNSSDescription(preferred));
        }
        if (tvSecondaryGPSValue != null) {
            tvSecondaryGPSValue.setText(APITextHelper.getGNSSDescription(secondary));
        }
    }

    private void onBackPressed() {
        // Every registered settings fragment receives the same back event, so only the one on
        // screen acts on it.
        boolean visible = (getUserVisibleHint() && isVisible());
        if (visible) {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");
            if (settingsModified) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Settings have been modified, prompting to discard");
                // Navigation happens only through the Runnable handed to showDiscardDialog;
                // otherwise the fragment stays with its changes.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
                    }
                });
            } else {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
            }
        }
    }

    //endregion

    //region EventBus
    // region Events from API
    @Subscribe
    public void onSettingsBackPressedEvent(final SettingsBackPressedEvent settingsBackPressedEvent) {
        // Subscribers run on the posting thread, so view work is moved to the main thread here and
        // in the other handlers.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetGPSPreferredSettingsResponseEvent(final GetGPSPreferredSettingsResponseEvent getGPSPreferredSettingsResponseEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePreferredGPS(getGPSPreferredSettingsResponseEvent.getGPSPreferredSettingsResponse);
            }
        });

    }

    @Subscribe
    public void onSetGPSPreferredSettingsResponseEvent(final SetGPSPreferredSettingsResponseEvent setGPSPreferredSettingsResponseEvent) {
        // On success, hiding progress runs on the UI thread while the navigation event is posted
        // directly from the subscriber's thread.
        if (setGPSPreferredSettingsResponseEvent.setGPSPreferredSettingsResponse.header.result == APIResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    // After a failure settingsModified and both codes are left as they were, so
                    // pressing done again resends the same values.
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
                }
            });
        }
    }
    //endregion

    //region Events from dialogs
    @Subscribe
    public void onGNSSConfigDialogEvent(final GNSSConfigDialogEvent gnssConfigDialogEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A show event opens a dialog for the event's type; a hide event closes the latest
                // dialog at once, without the animation and without applying its selection.
                if (gnssConfigDialogEvent.show) {
                    showGNSSChoices(gnssConfigDialogEvent.type);
                } else {
                    if ((alertGNSSChoices != null) && alertGNSSChoices.isShowing()) {
                        alertGNSSChoices.dismiss();
                    }
                }
            }
        });
    }

    @Subscribe
    public void onGNSSConfigErrorEvent(final GNSSConfigErrorEvent gnssConfigErrorEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This shows the same message as validateSelections but leaves preferred and
                // secondary unchanged.
                tvValidationError.setVisibility(View.VISIBLE);
                tvValidationError.setText(getText(R.string.gnss_error_cant_be_same));
            }
        });
    }
    //endregion

    //endregion
}
