/*
 * Displays the GNSS receiver's state: activity, power, fix, time, position with accuracies,
 * direction, speeds and satellites. onCreateView binds seventeen text views. The fragment listens
 * on the default EventBus from onStart to onStop and sends one GNSS info request each time it
 * resumes. Both the direct reply event and later notification events go through updateGNSSInfo on
 * the UI thread; notifications are applied only when their header reports SUCCESS. A separate
 * scroll event moves the svGNSSInfo scroll view to its top or bottom offset.
 */
package garradex.cioffi.dashboard;

import beam.cioffiapilib.api.APIResult;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetGNSSInfoResponse;
import beam.cioffiapilib.events.GetGNSSInfoResponseEvent;
import beam.cioffiapilib.events.GetGNSSInfoResponseNotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.GNSSInfoScrollEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;

public class GNSSInfoFragment extends Fragment {

    private static final String TAG = GNSSInfoFragment.class.getSimpleName();
    /**
     * Bound in onCreateView; updateGNSSInfo treats a null tvActiveValue as meaning the views do
     * not exist yet and skips the update.
     */
    private TextView tvActiveValue;
    private TextView tvPowerStatusValue;
    private TextView tvGNSSFixValue;
    private TextView tvGNSSTimeValue;
    private TextView tvGNSSLatitudeValue;
    private TextView tvGNSSLatitudeAccuracyValue;
    private TextView tvGNSSLongitudeValue;
    private TextView tvGNSSLongitudeAccuracyValue;
    private TextView tvGNSSAltitudeValue;
    private TextView tvGNSSAltitudeAccuracyValue;
    private TextView tvDirectionValue;
    private TextView tvGroundSpeedValue;
    private TextView tvGroundSpeedAccuracyValue;
    private TextView tvVerticalSpeedValue;
    private TextView tvVerticalSpeedAccuracyValue;
    private TextView tvSatellitesUsedValue;
    private TextView tvSatellitesConnectedValue;

    public GNSSInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnostics_gnssinfo, container, false);

        tvActiveValue = rootView.findViewById(R.id.tvActiveValue);
        tvPowerStatusValue = rootView.findViewById(R.id.tvPowerStatusValue);
        tvGNSSFixValue = rootView.findViewById(R.id.tvGNSSFixValue);
        tvGNSSTimeValue = rootView.findViewById(R.id.tvGNSSTimeValue);
        tvGNSSLatitudeValue = rootView.findViewById(R.id.tvGNSSLatitudeValue);
        tvGNSSLatitudeAccuracyValue = rootView.findViewById(R.id.tvGNSSLatitudeAccuracyValue);
        tvGNSSLongitudeValue = rootView.findViewById(R.id.tvGNSSLongitudeValue);
        tvGNSSLongitudeAccuracyValue = rootView.findViewById(R.id.tvGNSSLongitudeAccuracyValue);
        tvGNSSAltitudeValue = rootView.findViewById(R.id.tvGNSSAltitudeValue);
        tvGNSSAltitudeAccuracyValue = rootView.findViewById(R.id.tvGNSSAltitudeAccuracyValue);
        tvDirectionValue = rootView.findViewById(R.id.tvDirectionValue);
        tvGroundSpeedValue = rootView.findViewById(R.id.tvGroundSpeedValue);
        tvGroundSpeedAccuracyValue = rootView.findViewById(R.id.tvGroundSpeedAccuracyValue);
        tvVerticalSpeedValue = rootView.findViewById(R.id.tvVerticalSpeedValue);
        tvVerticalSpeedAccuracyValue = rootView.findViewById(R.id.tvVerticalSpeedAccuracyValue);
        tvSatellitesUsedValue = rootView.findViewById(R.id.tvSatellitesUsedValue);
        tvSatellitesConnectedValue = rootView.findViewById(R.id.tvSatellitesConnectedValue);

        return rootView;
    }

    // Event Bus
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    // Event Bus
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        // Only one request is sent per resume; further updates arrive as notification events
        // handled below.
        super.onResume();

        // Request GNSS info (142) when the fragment resumes
        APIManager.request(new APIRequest(new APIRequest.header(API.GETGNSSINFO_REQUEST, 1)));
    }

    private void updateGNSSInfo(GetGNSSInfoResponse response){
        // Nothing changes if the views are unbound or the response has no gnss block, so the
        // previous values stay on screen.
        if (tvActiveValue != null) {
            if (response.gnss != null) {

                // Unit suffixes come from string resources and are appended to the raw value
                // strings, which are never parsed.
                String metresLabel = getString(R.string.general_symbol_metres);
                String metresPerSecLabel = getString(R.string.general_symbol_metres_per_second);

                // APITextHelper maps the active, power and fix codes to string resource ids, and
                // getText resolves them to localized text.
                tvActiveValue.setText(getText(APITextHelper.getGNSSActiveDescription(response.gnss.active)));
                tvPowerStatusValue.setText(getText(APITextHelper.getGNSSPowerStatusDescription(response.gnss.powerStatus)));
                tvGNSSFixValue.setText(getText(APITextHelper.getGNSSFixDescription(response.gnss.fix)));

                // The time string is shown exactly as received.
                tvGNSSTimeValue.setText(response.gnss.time);

                String latitudeValue = response.gnss.latitude;
                tvGNSSLatitudeValue.setText(latitudeValue);
                String latitudeAccuracyValue = "";
                // An empty accuracy leaves the field blank; otherwise the metres symbol is
                // appended, so "3.2" shows as "3.2" followed by that symbol. Longitude and
                // altitude follow the same rule.
                if (response.gnss.latitudeAccuracy.equals("")) {
                    latitudeAccuracyValue = "";
                } else {
                    latitudeAccuracyValue = response.gnss.latitudeAccuracy + metresLabel;
                }
                tvGNSSLatitudeAccuracyValue.setText(latitudeAccuracyValue);

                String longitudeValue = response.gnss.longitude;
                tvGNSSLongitudeValue.setText(longitudeValue);
                String longitudeAccuracyValue = "";
                if (response.gnss.longitudeAccuracy.equals("")) {
                    longitudeAccuracyValue = "";
                } else {
                    longitudeAccuracyValue = response.gnss.longitudeAccuracy + metresLabel;
                }
                tvGNSSLongitudeAccuracyValue.setText(longitudeAccuracyValue);

                String altitudeValue = "";
                if (response.gnss.altitude.equals("")) {
                    altitudeValue = "";
                } else {
                    altitudeValue = response.gnss.altitude + metresLabel;
                }
                tvGNSSAltitudeValue.setText(altitudeValue);
                String altitudeAccuracyValue = "";
                if (response.gnss.altitudeAccuracy.equals("")) {
                    altitudeAccuracyValue = "";
                } else {
                    altitudeAccuracyValue = response.gnss.altitudeAccuracy + metresLabel;
                }
                tvGNSSAltitudeAccuracyValue.setText(altitudeAccuracyValue);

                // Direction is shown as received, with no unit added.
                String directionValue = response.gnss.direction;
                tvDirectionValue.setText(directionValue);

                String groundSpeedValue = "";
                // Speeds and their accuracies follow the same empty-or-suffix rule, using the
                // metres-per-second symbol.
                if (response.gnss.groundSpeed.equals("")) {
                    groundSpeedValue = "";
                } else {
                    groundSpeedValue = response.gnss.groundSpeed + metresPerSecLabel;
                }
                tvGroundSpeedValue.setText(groundSpeedValue);
                String groundSpeedAccuracyValue = "";
                if (response.gnss.groundSpeedAccuracy.equals("")) {
                    groundSpeedAccuracyValue = "";
                } else {
                    groundSpeedAccuracyValue = response.gnss.groundSpeedAccuracy + metresPerSecLabel;
                }
                tvGroundSpeedAccuracyValue.setText(groundSpeedAccuracyValue);

                String verticalSpeedValue = "";
                if (response.gnss.verticalSpeed.equals("")) {
                    verticalSpeedValue = "";
                } else {
                    verticalSpeedValue = response.gnss.verticalSpeed + metresPerSecLabel;
                }
                tvVerticalSpeedValue.setText(verticalSpeedValue);
                String verticalSpeedAccuracyValue = "";
                if (response.gnss.verticalSpeedAccuracy.equals("")) {
                    verticalSpeedAccuracyValue = "";
                } else {
                    verticalSpeedAccuracyValue = response.gnss.verticalSpeedAccuracy + metresPerSecLabel;
                }
                tvVerticalSpeedAccuracyValue.setText(verticalSpeedAccuracyValue);

                // satellitesUsed is converted with String.valueOf, so it is always shown, even
                // when zero.
                String satellitesUsed = String.valueOf(response.gnss.satellites.satellitesUsed);
                tvSatellitesUsedValue.setText(satellitesUsed);

                // Concat the connected satellites into a single bullet list
                String satellitesValue = "";
                // Each entry is formatted with gnss_info_satellites_connected_format from its name
                // and count and followed by a newline, so two entries give two lines plus a
                // trailing newline.
                for(int i = 0; i < response.gnss.satellites.entries.length; i++) {
                    satellitesValue += String.format(getString(R.string.gnss_info_satellites_connected_format),
                                    response.gnss.satellites.entries[i].name, response.gnss.satellites.entries[i].count) +"\n";
                }

                // With no entries the field shows "-"; otherwise trim removes the trailing newline
                // left by the loop.
                if (satellitesValue.length() == 0) {
                    satellitesValue = "-";
                } else {
                    satellitesValue = satellitesValue.trim();
                }

                tvSatellitesConnectedValue.setText(satellitesValue);
            }
        }
    }

    @Subscribe
    public void onGetGPSInfoResponseEvent(GetGNSSInfoResponseEvent event) {
        // A reply arriving while the fragment has no activity is logged and then dropped.
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetGPSInfoResponseEvent: " + event.getGNSSInfoResponse.toString());

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGNSSInfo(event.getGNSSInfoResponse);
                }
            });
        }
    }

    @Subscribe
    public void onGNSSInfoScrollEvent(GNSSInfoScrollEvent event) {
        // Scroll up or down based on key pressed
        final Activity activity = getActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The scroll view is looked up through the activity each time, so the event
                    // does nothing useful unless this layout is on screen.
                    ScrollView scroll = activity.findViewById(R.id.svGNSSInfo);

                    // FOCUS_UP scrolls to the view's top edge and FOCUS_DOWN to its bottom edge,
                    // both measured in its parent and used as vertical scroll offsets; any other
                    // direction is ignored.
                    switch(event.direction) {
                        case View.FOCUS_UP:
                            scroll.scrollTo(0, scroll.getTop());
                            break;
                        case View.FOCUS_DOWN:
                            scroll.scrollTo(0, scroll.getBottom());
                            break;
                    }
                }
            });
        }
    }

    @Subscribe
    public void onGetGNSSInfoResponseNotificationEvent(GetGNSSInfoResponseNotificationEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetGNSSInfoResponseNotificationEvent: " + event.getGNSSInfoResponse);

        final Activity activity = getActivity();
        // Unlike the direct reply above, a notification is applied only when it is non-null and
        // its header result is SUCCESS; failed notifications are logged and otherwise ignored.
        if(activity != null && event.getGNSSInfoResponse != null && event.getGNSSInfoResponse.header.result == APIResult.SUCCESS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGNSSInfo(event.getGNSSInfoResponse);
                }
            });
        }
    }
}
