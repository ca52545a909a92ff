/*
 * Lets an admin view and change a router's own IP address and subnet mask. Each onResume asks
 * APIManager for the current values, and the reply event fills both fields and then clears
 * settingsModified. Text edits copy into ipAddress and subnetMask and set settingsModified. The
 * done action validates both fields and sends them in a set request, with a progress item
 * replacing done. On success progress is hidden and a SettingsTransactionEvent returns to router
 * settings; on failure the API error is shown in a dialog, and the event handlers only run between
 * onStart and onStop.
 */
package garradex.cioffi.settings.admin.router;

import beam.cioffiapilib.api.APIResult;
import garradex.cioffi.settings.enums.SettingsTransaction;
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

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetIPConfigSettingsResponse;
import beam.cioffiapilib.api.SetIPConfigSettingsRequest;
import beam.cioffiapilib.events.GetIPConfigSettingsResponseEvent;
import beam.cioffiapilib.events.SetIPConfigSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.IPConfigSettingsInvalidateEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.InputFilters;
import garradex.buslogic.utils.StringUtils;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsRouterIPConfigurationFragment extends Fragment
{
    private static final String TAG = AdminSettingsRouterIPConfigurationFragment.class.getSimpleName();

    private TextInputEditText etIPAddress;
    private TextInputEditText etSubnetMask;

    private TextInputLayout tiIPAddress;
    private TextInputLayout tiSubnetMask;

    /**
     * Set by any edit to either field, and cleared only after a get response has been applied. It
     * decides whether done sends a request and whether back prompts to discard changes.
     */
    private boolean settingsModified;
    private MenuItem menuActionDone;
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why showProgress checks for null.
     */
    private MenuItem menuActionProgress;

    /**
     * The set request sends these fields rather than reading the views, and the text watchers keep
     * them equal to the field text.
     */
    private String ipAddress;
    private String subnetMask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_router_ipconfiguration, container, false);

        setHasOptionsMenu(true);

        etIPAddress = view.findViewById(R.id.etIPAddress);
        tiIPAddress = view.findViewById(R.id.tiIPAddress);

        etSubnetMask = view.findViewById(R.id.etSubnetMask);
        tiSubnetMask = view.findViewById(R.id.tiSubnetMask);

        // The same single-filter array is given to both fields, so the subnet mask is typed under
        // the same IP character rules.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = InputFilters.getIPFilter();

        etIPAddress.setFilters(filters);
        etIPAddress.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Programmatic setText in updateIPConfigSettings also lands here, so loading marks
                // the screen modified until the get handler clears the flag.
                settingsModified = true;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                settingsModified = true;
                ipAddress = s.toString();
                // Removes a validation or invalidate-event error from this field once it is
                // edited.
                tiIPAddress.setError(null);
            }
        });

        etSubnetMask.setFilters(filters);
        etSubnetMask.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                settingsModified = true;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                settingsModified = true;
                subnetMask = s.toString();
                // Removes a subnet mask validation error once the mask is edited.
                tiSubnetMask.setError(null);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing the menu first means only this fragment's settings items are shown.
        menu.clear();

        inflater.inflate(R.menu.menu_settings, menu);
        menuActionDone = menu.findItem(R.id.action_done);
        menuActionProgress = menu.findItem(R.id.action_progress);

        // The custom action view swallows normal menu clicks, so clicks on it are routed into
        // onOptionsItemSelected here.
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_done:
            {
                // With no edits, done leaves without sending a request.
                if (settingsModified)
                {
                    if (validateSettings())
                    {
                        APIRequest.header header = new APIRequest.header(API.SETIPCONFIGSETTINGS_REQUEST, 1);

                        APIManager.request(new SetIPConfigSettingsRequest(header, ipAddress, subnetMask));
                        // Progress stays up until the set response handler hides it.
                        showProgress(true);
                    }
                }
                else
                {
                    EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                }
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void showProgress(boolean state)
    {
        if (menuActionProgress != null)
        {
            if (state)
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

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        // After this the subscriber methods no longer receive events until the next onStart.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A fresh fetch on every resume will overwrite unsaved edits when its reply arrives.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETIPCONFIGSETTINGS_REQUEST, 1)));
    }

    /**
     * Both fields must match IP_ADDRESS, so an empty field fails, unlike the DMZ screen. Both are
     * checked without returning early so both errors can show at once: a valid address with an
     * empty mask flags only tiSubnetMask and returns false.
     */
    private boolean validateSettings()
    {
        boolean valid = true;

        if (etIPAddress != null)
        {
            if (!StringUtils.IP_ADDRESS.matcher(etIPAddress.getText()).matches())
            {
                tiIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
                valid = false;
            }
        }

        if (etSubnetMask != null)
        {
            if (!StringUtils.IP_ADDRESS.matcher(etSubnetMask.getText()).matches())
            {
                tiSubnetMask.setError(getText(R.string.settings_ipconfig_error_subnetmask));
                valid = false;
            }
        }

        return valid;
    }

    private void updateIPConfigSettings(GetIPConfigSettingsResponse response)
    {
        // A response with no ipconfig object leaves both fields and their views as they are.
        if (response.ipconfig != null)
        {
            ipAddress = response.ipconfig.ipaddress;
            etIPAddress.setText(ipAddress);

            subnetMask = response.ipconfig.subnetmask;
            etSubnetMask.setText(subnetMask);
        }
    }

    private void onBackPressed()
    {
        // Back events are ignored unless this fragment is currently visible to the user.
        if (getUserVisibleHint() && isVisible())
        {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified)
            {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");

                // Navigation only happens if the user confirms discarding the changes.
                AlertUtils.showDiscardDialog(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                    }
                });
            }
            else
            {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
            }
        }
    }

    @Subscribe
    public void onToolbarNavBackPressedEvent(SettingsBackPressedEvent event)
    {
        // This switches to the UI thread because it may open a dialog.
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
    public void onGetIPConfigSettingsResponseEvent(final GetIPConfigSettingsResponseEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateIPConfigSettings(event.getIPConfigSettingsResponse);
                // This must follow updateIPConfigSettings, because its setText calls have just set
                // the flag through the watchers.
                settingsModified = false;
            }
        });
    }

    @Subscribe
    public void onSetIPConfigSettingsResponseEvent(final SetIPConfigSettingsResponseEvent event)
    {
        // On success there is no restart prompt, and navigation is posted right away from the
        // delivering thread without waiting for the progress update.
        if (event.setIPConfigSettingsResponse.header.result == APIResult.SUCCESS)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgress(false);
                }
            });

            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
        }
        else
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgress(false);
                    // Progress is hidden and the user stays on this screen with their edits, so
                    // done can be retried.
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.setIPConfigSettingsResponse.header.result));
                }
            });
        }
    }

    @Subscribe
    public void onIPConfigSettingsInvalidateEvent(IPConfigSettingsInvalidateEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the IP address field is flagged; any subnet mask error is left as it is.
                tiIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
            }
        });
    }
}
