/*
 * Shows the hardware details of a connected device and its modem, fetched from the device API.
 * onResume sends a get-hardware-info request through APIManager, and the answer comes back as a
 * GetHardwareInfoResponseEvent on the default EventBus. The fragment receives it only while
 * registered, between onStart and onStop. The handler moves to the UI thread and writes each field
 * into the text views bound in onCreateView, showing "-" for null or empty strings and one-decimal
 * Celsius text for temperatures. A separate HardwareInfoScrollEvent jumps the hardware info scroll
 * view to its top or bottom.
 */
package garradex.cioffi.dashboard;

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
import beam.cioffiapilib.api.GetHardwareInfoResponse;
import beam.cioffiapilib.events.GetHardwareInfoResponseEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.HardwareInfoScrollEvent;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;

public class HardwareInfoFragment extends Fragment {

	private static final String TAG = HardwareInfoFragment.class.getSimpleName();

	//View References
	private TextView tvSerialNumberValue;
	private TextView tvHardwareRevisionNumberValue;
	private TextView tvFirmwareRevisionNumberValue;
	private TextView tvUBootRevisionValue;

	/**
	 * These temperature views, like the battery one below, receive one-decimal values with the
	 * Celsius suffix, or "-" when the reading is null or empty.
	 */
	private TextView tvAntennaSensorATempValue;
	private TextView tvAntennaSensorBTempValue;
	private TextView tvPCBSensorATempValue;
	private TextView tvPCBSensorBTempValue;

	private TextView tvBatteryTempValue;

	private TextView tvSIMICCIDNumberValue;

	private TextView tvModemTypeValue;
	private TextView tvIMEIValue;
	private TextView tvSoftwareVersionValue;
	private TextView tvPublicIPValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_diagnostics_hardwareinfo, container, false);

		//Assigning view references
		this.tvSerialNumberValue = view.findViewById(R.id.tvSerialNumberValue);
		this.tvHardwareRevisionNumberValue = view.findViewById(R.id.tvHardwareRevisionNumberValue);
		this.tvFirmwareRevisionNumberValue = view.findViewById(R.id.tvFirmwareRevisionNumberValue);
		this.tvUBootRevisionValue = view.findViewById(R.id.tvUBootRevisionValue);
		this.tvAntennaSensorATempValue = view.findViewById(R.id.tvAntennaSensorATempValue);
		this.tvAntennaSensorBTempValue = view.findViewById(R.id.tvAntennaSensorBTempValue);
		this.tvPCBSensorATempValue = view.findViewById(R.id.tvPCBSensorATempValue);
		this.tvPCBSensorBTempValue = view.findViewById(R.id.tvPCBSensorBTempValue);
		this.tvBatteryTempValue = view.findViewById(R.id.tvBatteryTempValue);
		this.tvSIMICCIDNumberValue = view.findViewById(R.id.tvSIMICCIDNumberValue);
		this.tvModemTypeValue = view.findViewById(R.id.tvModemTypeValue);
		this.tvIMEIValue = view.findViewById(R.id.tvIMEIValue);
		this.tvSoftwareVersionValue = view.findViewById(R.id.tvSoftwareVersionValue);
		this.tvPublicIPValue = view.findViewById(R.id.tvPublicIPValue);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration lasts from onStart to onStop, so responses and scroll events posted while
		// the fragment is stopped are not delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop(){
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		//First thing that we'll do is get ourselves updated with the latest information
		APIRequest getHardwareInfoRequest = new APIRequest(new APIRequest.header(API.GETHARDWAREINFO_REQUEST, 1));
		APIManager.request(getHardwareInfoRequest);
	}

	private void updateHardwareInfo(GetHardwareInfoResponse getHardwareInfoResponse){
		// Localized unit text appended after each formatted temperature.
		String celcius = this.getString( R.string.diagnostics_general_degrees_celcius );

		// Every plain text field follows the same rule: a null or "" value shows "-", and anything
		// else is shown unchanged.
		this.tvSerialNumberValue.setText( getHardwareInfoResponse.device.serialNumber != null && !getHardwareInfoResponse.device.serialNumber.equals("") ? getHardwareInfoResponse.device.serialNumber : "-" );
		this.tvHardwareRevisionNumberValue.setText( getHardwareInfoResponse.device.hardwareRevisionNumber != null && !getHardwareInfoResponse.device.hardwareRevisionNumber.equals("") ? getHardwareInfoResponse.device.hardwareRevisionNumber : "-" );
		this.tvFirmwareRevisionNumberValue.setText( getHardwareInfoResponse.device.firmwareRevision != null && !getHardwareInfoResponse.device.firmwareRevision.equals("") ? getHardwareInfoResponse.device.firmwareRevision : "-" );
		this.tvUBootRevisionValue.setText( getHardwareInfoResponse.device.ubootRevision != null && !getHardwareInfoResponse.device.ubootRevision.equals("") ? getHardwareInfoResponse.device.ubootRevision : "-" );
		// Temperatures arrive as strings and are parsed to double, then formatted with one
		// decimal: "23.46" becomes "23.5" plus the Celsius text. Locale.US keeps the decimal point
		// a dot whatever the device locale. A non-numeric string makes parseDouble throw
		// NumberFormatException.
		this.tvAntennaSensorATempValue.setText( getHardwareInfoResponse.device.temperature.antennaSensorA != null && !getHardwareInfoResponse.device.temperature.antennaSensorA.equals("") ? String.format(Locale.US, "%.1f", Double.parseDouble(getHardwareInfoResponse.device.temperature.antennaSensorA)) + celcius : "-" );
		this.tvAntennaSensorBTempValue.setText( getHardwareInfoResponse.device.temperature.antennaSensorB != null && !getHardwareInfoResponse.device.temperature.antennaSensorB.equals("") ? String.format(Locale.US, "%.1f", Double.parseDouble(getHardwareInfoResponse.device.temperature.antennaSensorB)) + celcius : "-" );
		this.tvPCBSensorATempValue.setText( getHardwareInfoResponse.device.temperature.pcbSensorA != null && !getHardwareInfoResponse.device.temperature.pcbSensorA.equals("") ? String.format(Locale.US, "%.1f", Double.parseDouble(getHardwareInfoResponse.device.temperature.pcbSensorA)) + celcius : "-" );
		this.tvPCBSensorBTempValue.setText( getHardwareInfoResponse.device.temperature.pcbSensorB != null && !getHardwareInfoResponse.device.temperature.pcbSensorB.equals("") ? String.format(Locale.US, "%.1f", Double.parseDouble(getHardwareInfoResponse.device.temperature.pcbSensorB)) + celcius : "-" );
		this.tvSIMICCIDNumberValue.setText( getHardwareInfoResponse.device.simICCIDNumber != null && !getHardwareInfoResponse.device.simICCIDNumber.equals("") ? getHardwareInfoResponse.device.simICCIDNumber : "-" );
		// The modem type is turned into text by APITextHelper, so this field has no "-" fallback
		// of its own.
		this.tvModemTypeValue.setText(APITextHelper.getModemByHardwareType(getContext(), getHardwareInfoResponse.modem.type));
		this.tvIMEIValue.setText( getHardwareInfoResponse.modem.imei != null && !getHardwareInfoResponse.modem.imei.equals("") ? getHardwareInfoResponse.modem.imei : "-" );
		this.tvSoftwareVersionValue.setText( getHardwareInfoResponse.modem.transceiver.softwareVersion != null && !getHardwareInfoResponse.modem.transceiver.softwareVersion.equals("") ? getHardwareInfoResponse.modem.transceiver.softwareVersion : "-" );
		this.tvPublicIPValue.setText( getHardwareInfoResponse.modem.publicip != null && !getHardwareInfoResponse.modem.publicip.equals("") ? getHardwareInfoResponse.modem.publicip : "-" );

		// Battery temperature uses the same null, empty and one-decimal rule as the sensor
		// readings.
		String batteryString = getHardwareInfoResponse.device.temperature.battery != null && !getHardwareInfoResponse.device.temperature.battery.equals("") ? String.format(Locale.US, "%.1f", Double.parseDouble(getHardwareInfoResponse.device.temperature.battery)) + celcius : "-";
		this.tvBatteryTempValue.setText( batteryString );
	}

	@Subscribe
	public void onGetHardwareInfoResponseEvent( final GetHardwareInfoResponseEvent event ){
		// getActivity() is null once the fragment is detached, and the response is then dropped.
		// With a plain @Subscribe the handler runs on the posting thread, so the view update is
		// posted to the UI thread.
		Activity activity = getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateHardwareInfo(event.getHardwareInfoResponse);
				}
			});
		}
	}

	@Subscribe
	public void onHardwareInfoScrollEvent( final HardwareInfoScrollEvent event ){
		Activity activity = getActivity();
		if( activity != null ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Looked up through the activity rather than through the fragment's own view.
					ScrollView sv = activity.findViewById(R.id.svHardwareInfo);
					// Only FOCUS_UP and FOCUS_DOWN move the view; any other direction is ignored.
					switch (event.direction) {
						case View.FOCUS_UP: {
							sv.scrollTo(0, 0);
							break;
						}
						case View.FOCUS_DOWN: {
							// Scrolls to the bottom edge of the single child; ScrollView clamps
							// the offset to its maximum scroll range, so this lands at the end.
							sv.scrollTo(0, sv.getChildAt(0).getBottom());
							break;
						}
					}
				}
			});
		}
	}
}
