/*
 * Lets an admin view and change a router's DMZ setting, which is an on/off switch plus one host IP
 * address. Each onResume asks APIManager for the current values, and the reply comes back as an
 * EventBus event that fills both views and clears settingsModified. Edits to the switch or the
 * text set settingsModified and copy the new values into enabled and ipAddress. The done action
 * validates those values and sends them in a set request, with a progress item shown until the
 * reply arrives. A successful set prompts for a restart before returning to router settings, and a
 * failed set shows the API error; each subscriber switches to the UI thread before touching views.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetDMZSettingsResponse;
import beam.cioffiapilib.api.SetDMZSettingsRequest;
import beam.cioffiapilib.events.GetDMZSettingsResponseEvent;
import beam.cioffiapilib.events.SetDMZSettingsResponseEvent;
import beam.cioffiapilib.events.SettingsBackPressedEvent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.DMZSettingsInvalidateEvent;
import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.InputFilters;
import garradex.buslogic.utils.StringUtils;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class AdminSettingsRouterDMZFragment extends Fragment
{
    private static final String TAG = AdminSettingsRouterDMZFragment.class.getSimpleName();

    private SwitchCompat swDMZ;
    private TextInputEditText etDMZIPAddress;
    private TextInputLayout tiDMZIPAddress;

    /**
     * Set by any text change and by a switch change that differs from enabled, and cleared only
     * after a get response is applied. It decides whether done sends a request or just leaves, and
     * whether back asks to discard changes.
     */
    private boolean settingsModified;
    private MenuItem menuActionDone;
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why showProgress checks for null.
     */
    private MenuItem menuActionProgress;

    /**
     * The set request sends these two fields, not the views, so the listeners below must keep them
     * in step with what is on screen.
     */
    private boolean enabled;
    private String ipAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_router_dmz, container, false);

        setHasOptionsMenu(true);

        swDMZ = view.findViewById(R.id.swDMZ);
        etDMZIPAddress = view.findViewById(R.id.etDMZIPAddress);
        tiDMZIPAddress = view.findViewById(R.id.tiDMZIPAddress);

        LinearLayout llDMZEnabled = view.findViewById(R.id.llDMZEnabled);
        llDMZEnabled.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggling the switch here fires the checked-change listener, so a tap on the row
                // and a tap on the switch are tracked the same way.
                swDMZ.setChecked(!swDMZ.isChecked());
            }
        });

        // The filter only limits what can be typed; validateSettings still checks the full address
        // against StringUtils.IP_ADDRESS.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = InputFilters.getIPFilter();
        etDMZIPAddress.setFilters(filters);

        swDMZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Comparing against enabled keeps a load from counting as an edit:
                // updateDMZSettings assigns enabled before calling setChecked, so with a loaded
                // value of true, isChecked equals enabled and the flag stays false.
                if (isChecked != enabled)
                {
                    settingsModified = true;
                    enabled = isChecked;
                }
            }
        });

        etDMZIPAddress.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Programmatic setText in updateDMZSettings also reaches this watcher and marks
                // the screen modified, which is why the get-response handler clears the flag
                // afterwards.
                settingsModified = true;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                settingsModified = true;
                ipAddress = s.toString();
                // Removes any validation or invalidate-event error as soon as the text changes.
                tiDMZIPAddress.setError(null);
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

        // The done item uses a custom action view, whose clicks are routed into
        // onOptionsItemSelected by hand here.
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
                // With nothing changed, done skips the request and navigates straight back to
                // router settings.
                if (settingsModified)
                {
                    if (validateSettings())
                    {
                        APIRequest.header header = new APIRequest.header(API.SETDMZSETTINGS_REQUEST, 1);

                        APIManager.request(new SetDMZSettingsRequest(header, enabled, ipAddress));
                        // Progress stays visible until onSetDMZSettingsResponseEvent calls
                        // showProgress(false) on either outcome.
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
        // This is a no-op before the menu exists; only menuActionProgress is checked because both
        // items are assigned together.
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
        // Unregisters only when registered, so the subscriber methods stop receiving events once
        // the fragment is stopped.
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

        // Fetching on every resume means a reply will overwrite any unsaved edits in the views.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETDMZSSETTINGS_REQUEST, 1)));
    }

    /**
     * Returns false and sets an error when the switch is on and the field is empty, or when
     * non-empty text fails IP_ADDRESS. For example, switch off with an empty field passes, while
     * switch on with an empty field fails. A null field skips all checks.
     */
    private boolean validateSettings()
    {
        if (etDMZIPAddress != null)
        {
            if (swDMZ.isChecked() && etDMZIPAddress.getText().toString().equals(""))
            {
                tiDMZIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
                return false;
            }

            if (!etDMZIPAddress.getText().toString().equals("") && !StringUtils.IP_ADDRESS.matcher(etDMZIPAddress.getText()).matches())
            {
                tiDMZIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
                return false;
            }
        }
        return true;
    }

    private void updateDMZSettings(GetDMZSettingsResponse response)
    {
        // A response with no dmz object leaves the current views and fields untouched.
        if (response.dmz != null)
        {
            ipAddress = response.dmz.ipaddress;
            etDMZIPAddress.setText(ipAddress);

            enabled = response.dmz.enabled;
            swDMZ.setChecked(enabled);
        }
    }

    private void onBackPressed()
    {
        // Back events are ignored unless this fragment is currently shown to the user.
        if (getUserVisibleHint() && isVisible())
        {
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - SettingsTransaction in Foreground");

            if (settingsModified)
            {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "SettingsTransaction have been modified, prompting to discard");

                // Navigation happens only through the dialog's callback, so leaving depends on the
                // user confirming the discard.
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
        // The handler hops to the UI thread because it opens dialogs and touches views.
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
    public void onGetDMZSettingsResponseEvent(final GetDMZSettingsResponseEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateDMZSettings(event.getDMZSettingsResponse);
                // This must run after updateDMZSettings, because its setText has just set the flag
                // through the text watcher.
                settingsModified = false;
            }
        });
    }

    @Subscribe
    public void onSetDMZSettingsResponseEvent(final SetDMZSettingsResponseEvent event)
    {
        // The result is checked on the delivering thread, and both branches hide progress on the
        // UI thread.
        if (event.setDMZSettingsResponse.header.result == APIResult.SUCCESS)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgress(false);
                    // Returning to router settings waits for the restart prompt's callback.
                    AlertUtils.showRestartPrompt(getContext(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER));
                        }
                    });
                }
            });
        }
        else
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgress(false);
                    AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.setDMZSettingsResponse.header.result));
                }
            });
        }
    }

    @Subscribe
    public void onDMZSettingsInvalidateEvent(DMZSettingsInvalidateEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // This marks the IP field invalid from an external event without changing any
                // values or the modified flag.
                tiDMZIPAddress.setError(getText(R.string.settings_error_invalid_ipaddress));
            }
        });
    }
}
