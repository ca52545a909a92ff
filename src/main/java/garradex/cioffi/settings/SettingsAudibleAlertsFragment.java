/*
 * Lets the user pick the audible-alert mode: 0 for off, 1 for low or 2 for high. The mode is
 * loaded from and saved through asynchronous API requests whose responses arrive as EventBus
 * events. While the fragment is started, it registers on the bus and requests the current mode
 * unless the user already made a change. The response checks the matching radio button. A radio
 * change that differs from the current mode marks the settings as modified. Done sends a set
 * request and swaps in a progress item; success returns to the parent screen, and failure shows an
 * error dialog.
 */
package garradex.cioffi.settings;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.SetAudibleAlertSettingRequest;
import beam.cioffiapilib.events.GetAudibleAlertSettingResponseEvent;
import beam.cioffiapilib.events.SetAudibleAlertSettingResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class SettingsAudibleAlertsFragment extends Fragment
{
    private static final String TAG = SettingsAudibleAlertsFragment.class.getSimpleName();

    /**
     * Stays null until onCreateView runs; updateAlertStatus checks for that before touching it.
     */
    private RadioGroup rgAudibleAlerts;
    // 0 = off, 1 = low, 2 = high
    private int mode = 2;
    /**
     * Set only by user radio changes, never reset here. Once it is true, later onStart calls stop
     * reloading the mode from the API.
     */
    private boolean settingsModified;
    /**
     * Both items are assigned together in onCreateOptionsMenu and stay null until the menu is
     * built.
     */
    private MenuItem menuActionDone, menuActionProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_audiblealert, container, false);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        rgAudibleAlerts = view.findViewById(R.id.rgAudibleAlerts);
        rgAudibleAlerts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each case changes state only when the new value differs from mode. Re-checking
                // the current option therefore does not mark the settings as modified.
                switch (checkedId)
                {
                    case R.id.rgAudibleAlertsHigh:
                        if (mode != 2)
                        {
                            mode = 2;
                            settingsModified = true;
                        }
                        break;

                    case R.id.rgAudibleAlertsLow:
                        if (mode != 1)
                        {
                            mode = 1;
                            settingsModified = true;
                        }
                        break;

                    case R.id.rgAudibleAlertsOff:
                        if (mode != 0)
                        {
                            mode = 0;
                            settingsModified = true;
                        }
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the host before inflating the settings menu, so only Done and the
        // progress item show.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // Taps on a custom action view do not reach onOptionsItemSelected by themselves, so they
        // are forwarded by hand.
        menuActionDone.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onOptionsItemSelected(menuActionDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case R.id.action_done:
                // With nothing changed, no API call is made and the screen goes straight back to
                // the parent.
                if (settingsModified)
                {
                    // Carries the current mode (0, 1 or 2). The reply comes back later as a
                    // SetAudibleAlertSettingResponseEvent.
                    SetAudibleAlertSettingRequest request = new SetAudibleAlertSettingRequest(new APIRequest.header(API.SETAUDIBLEALERTSETTING_REQUEST, 1), mode);
                    APIManager.request(request);
                    // Done stays hidden until the set response arrives and showProgress(false)
                    // runs.
                    showProgress(true);
                }
                else EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showProgress(boolean show)
    {
        // Checks only the progress item, because both items are assigned at the same time.
        if (menuActionProgress != null)
        {
            if (show)
            {
                menuActionDone.setVisible(false);
                menuActionProgress.setVisible(true);
            }
            else
            {
                menuActionDone.setVisible(true);
                menuActionProgress.setVisible(false);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registering in onStart and unregistering in onStop means responses are only delivered
        // while the fragment is started.
        EventBus.getDefault().register(this);

        // Skips the fetch while a change is pending, so the server value cannot overwrite the
        // user's unsaved choice.
        if (!settingsModified)
        {
            APIRequest request = new APIRequest(new APIRequest.header(API.GETAUDIBLEALERTSETTING_REQUEST, 1));
            APIManager.request(request);
        }
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A status outside 0 to 2 is still stored in mode, but no button gets checked.
     */
    private void updateAlertStatus(int status)
    {
        if (rgAudibleAlerts != null)
        {
            // Mode is assigned before check(), so the radio listener sees no change and leaves
            // settingsModified false. For example, status 1 sets mode to 1, then checking Low hits
            // the Low case with mode already 1, and nothing else changes.
            mode = status;

            switch (status)
            {
                case 0:
                    rgAudibleAlerts.check(R.id.rgAudibleAlertsOff);
                    break;

                case 1:
                    rgAudibleAlerts.check(R.id.rgAudibleAlertsLow);
                    break;

                case 2:
                    rgAudibleAlerts.check(R.id.rgAudibleAlertsHigh);
                    break;
            }

        }
    }

    private void onBackPressed()
    {
        // Acts only while this fragment is visible to the user; otherwise the back event is
        // ignored here.
        if (this.getUserVisibleHint() && this.isVisible())
        {
            if (settingsModified)
            {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");
                // With unsaved changes, returning to the parent is deferred to the runnable handed
                // to the discard dialog.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
                    }
                });
            } else EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event)
    {
        // The bus calls this on the thread that posted the event, so the dialog and navigation
        // work is moved to the UI thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                onBackPressed();
            }
        });
    }

    @Subscribe
    public void onGetAudibleAlertSettingResponseEvent(final GetAudibleAlertSettingResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received GetAudibleAlertSettingResponseEvent: " + event.getAudibleAlertSettingResponse.toString());

        // updateAlertStatus changes views, so it runs on the UI thread.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateAlertStatus(event.getAudibleAlertSettingResponse.alert.mode);
            }
        });
    }

    @Subscribe
    public void onSetAudibleAlertSettingResponseEvent(SetAudibleAlertSettingResponseEvent event)
    {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received SetAudibleAlertSettingResponseEvent: " + event.setAudibleAlertSettingResponse.toString());

        // On success, progress is hidden and the screen returns to the parent. Otherwise the user
        // stays here with Done visible again, so the request can be retried.
        if (event.setAudibleAlertSettingResponse.header.result == APIResult.SUCCESS)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgress(false);
                }
            });
            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_PARENT));
        }
        else
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
                }
            });
        }

    }
}
