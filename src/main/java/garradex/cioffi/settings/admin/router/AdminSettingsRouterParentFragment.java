/*
 * A menu screen for router settings, where each row opens a router sub-screen and most rows show a
 * one-word summary of the current router setting. Tapping a row only posts a
 * SettingsTransactionEvent that names the target screen. Each onResume sends six GET requests
 * through APIManager. The replies come back as EventBus events, and the @Subscribe handlers catch
 * them while the fragment is registered between onStart and onStop. Each handler moves to the UI
 * thread and writes its summary into one of the six value labels that onCreateView stored.
 */
package garradex.cioffi.settings.admin.router;

import garradex.cioffi.settings.enums.SettingsTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.events.GetDMZSettingsResponseEvent;
import beam.cioffiapilib.events.GetInboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.GetMacFilterSettingsResponseEvent;
import beam.cioffiapilib.events.GetOutboundFirewallSettingsResponseEvent;
import beam.cioffiapilib.events.GetPortForwardingSettingsResponseEvent;
import beam.cioffiapilib.events.GetQOSSettingsResponseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.cioffi.R;

public class AdminSettingsRouterParentFragment extends Fragment {
    private static final String TAG = AdminSettingsRouterParentFragment.class.getSimpleName();

    /**
     * These six labels are set at the end of onCreateView and read by the response handlers. They
     * stay null until the view is inflated, so each handler checks for null before writing.
     */
    private TextView tvQoSValue;
    private TextView tvDMZValue;
    private TextView tvPortForwardingValue;
    private TextView tvInboundFirewallValue;
    private TextView tvOutboundFirewallValue;
    private TextView tvMACFilteringValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_router_parent, container, false);

        // The IP configuration row has no summary label and no GET request; clicking it only posts
        // the navigation event.
        TextView btnIPConfiguration = rootView.findViewById(R.id.tvIPConfiguration);
        btnIPConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment never replaces itself. It only posts an event naming the target
                // screen, and whichever subscriber receives SettingsTransactionEvent does the
                // actual switch.
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER_IPCONFIGURATION));
            }
        });

        ConstraintLayout btnQoS = rootView.findViewById(R.id.rlQoS);
        btnQoS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER_QOS));
            }
        });

        ConstraintLayout btnDMZ = rootView.findViewById(R.id.rlDMZ);
        btnDMZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER_DMZ));
            }
        });

        ConstraintLayout btnPortForwarding = rootView.findViewById(R.id.rlPortForwarding);
        btnPortForwarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER_PORTFORWARDING));
            }
        });

        ConstraintLayout btnMacFiltering = rootView.findViewById(R.id.rlMacFiltering);
        btnMacFiltering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER_MACFILTERING));
            }
        });

        ConstraintLayout btnInboundFirewall = rootView.findViewById(R.id.rlInboundFirewall);
        btnInboundFirewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_INBOUND));
            }
        });

        ConstraintLayout btnOutboundFirewall = rootView.findViewById(R.id.rlOutboundFirewall);
        btnOutboundFirewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SettingsTransactionEvent(SettingsTransaction.SETTINGS_TAG_ROUTER_FIREWALL_OUTBOUND));
            }
        });

        // These lookups fill the fields that the response handlers write into. Replies that arrive
        // before this point find null labels and change nothing.
        tvQoSValue = rootView.findViewById(R.id.tvQoSValue);
        tvDMZValue = rootView.findViewById(R.id.tvDMZValue);
        tvPortForwardingValue = rootView.findViewById(R.id.tvPortForwardingValue);
        tvInboundFirewallValue = rootView.findViewById(R.id.tvInboundFirewallValue);
        tvOutboundFirewallValue = rootView.findViewById(R.id.tvOutboundFirewallValue);
        tvMACFilteringValue = rootView.findViewById(R.id.tvMACFilteringValue);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each request is sent and forgotten; no value comes back here, and each reply arrives
        // later as its own Get…ResponseEvent. Because the requests go out on every resume, the
        // labels refresh whenever this screen comes back, for example after a sub-screen saves a
        // change.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETQOSSETTINGS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETDMZSSETTINGS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETPORTFORWARDINGSETTINGS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETINBOUNDFIREWALLSETTINGS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETOUTBOUNDFIREWALLSETTINGS_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETMACFILTERSSETTINGS_REQUEST, 1)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop. Replies posted while stopped are lost,
        // but the next onResume asks again. A reply can still come in while a router screen
        // replaces this one (it asks for the same settings), so the labels are set only while
        // this screen is added.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the register call in onStart. This keeps a single
        // registration per start, since EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * With no threadMode set, EventBus calls this on the thread that posted the event, so the
     * label is updated through runOnUiThread.
     */
    @Subscribe
    public void onGetMacFilterSettingsResponseEvent(GetMacFilterSettingsResponseEvent e) {
        // If the reply has no macfiltering block, nothing is scheduled and the label keeps its
        // previous text.
        if (e.getMacFilterSettingsResponse.macfiltering != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This check runs again on the UI thread because the runnable may run after
                    // the fragment has been removed, and getText needs an attached context.
                    if (tvMACFilteringValue != null && isAdded())
                        switch (e.getMacFilterSettingsResponse.macfiltering.state) {
                            case 0:
                                tvMACFilteringValue.setText(getText(R.string.settings_general_off));
                                break;
                            case 1:
                                tvMACFilteringValue.setText(getText(R.string.settings_general_allow));
                                break;
                            case 2:
                                tvMACFilteringValue.setText(getText(R.string.settings_general_block));
                                break;
                        }
                }
            });
        }
    }

    @Subscribe
    public void onGetOutboundFirewallSettingsResponseEvent(GetOutboundFirewallSettingsResponseEvent e) {
        // A reply with no firewall block leaves the outbound label unchanged.
        if (e.getOutboundFirewallSettingsResponse.firewall != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tvOutboundFirewallValue != null && isAdded())
                        switch (e.getOutboundFirewallSettingsResponse.firewall.state) {
                            case 0:
                                tvOutboundFirewallValue.setText(getText(R.string.settings_general_off));
                                break;
                            case 1:
                                tvOutboundFirewallValue.setText(getText(R.string.settings_general_allow));
                                break;
                            case 2:
                                tvOutboundFirewallValue.setText(getText(R.string.settings_general_block));
                                break;
                        }
                }
            });
        }
    }

    @Subscribe
    public void onGetInboundFirewallSettingsResponseEvent(GetInboundFirewallSettingsResponseEvent e) {
        // A reply with no firewall block leaves the inbound label unchanged.
        if (e.getInboundFirewallSettingsResponse.firewall != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tvInboundFirewallValue != null && isAdded())
                        switch (e.getInboundFirewallSettingsResponse.firewall.state) {
                            case 0:
                                tvInboundFirewallValue.setText(getText(R.string.settings_general_off));
                                break;
                            case 1:
                                tvInboundFirewallValue.setText(getText(R.string.settings_general_allow));
                                break;
                            case 2:
                                tvInboundFirewallValue.setText(getText(R.string.settings_general_block));
                                break;
                        }
                }
            });
        }
    }

    @Subscribe
    public void onGetDMZSettingsResponseEvent(GetDMZSettingsResponseEvent e) {
        // DMZ, port forwarding and QoS carry a boolean rather than a numbered state, so their
        // handlers pick between two strings.
        if (e.getDMZSettingsResponse.dmz != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tvDMZValue != null && isAdded())
                        tvDMZValue.setText(e.getDMZSettingsResponse.dmz.enabled ? getText(R.string.settings_general_enabled) : getText(R.string.settings_general_off));
                }
            });
        }
    }

    @Subscribe
    public void onGetPortForwardingSettingsResponseEvent(GetPortForwardingSettingsResponseEvent e) {
        if (e.getPortForwardingSettingsResponse.portforwarding != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tvPortForwardingValue != null && isAdded())
                        tvPortForwardingValue.setText(e.getPortForwardingSettingsResponse.portforwarding.enabled ? getText(R.string.settings_general_enabled) : getText(R.string.settings_general_off));
                }
            });
        }
    }

    @Subscribe
    public void onGetQOSSettingsResponseEvent(GetQOSSettingsResponseEvent e) {
        if (e.getQOSSettingsResponse.qos != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tvQoSValue != null && isAdded())
                        tvQoSValue.setText(e.getQOSSettingsResponse.qos.enabled ? getText(R.string.settings_general_enabled) : getText(R.string.settings_general_off));
                }
            });
        }
    }
}
