/*
 * Binds each phone number of one contact to a row with a call button and a message button.
 * updateData replaces the list and redraws every row. onBindViewHolder reads the number and type
 * at the holder's adapter position and builds two click listeners around that number. It attaches
 * or clears those listeners and picks each button's icon from CioffiStatus availability and
 * Restrictions access. Both listeners rewrite national numbers with the stored smart dialing
 * prefix. The call listener then places the call through CioffiUtils, and the message listener
 * posts the number on the EventBus for the messaging tab.
 */
package garradex.cioffi.contacts;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.Preferences;
import garradex.buslogic.contact.ContactPhoneNumber;
import garradex.buslogic.events.DismissContactDetailEvent;
import garradex.buslogic.events.MessagingTransactionEvent;
import garradex.buslogic.events.TabNavigationEvent;
import garradex.buslogic.permission.PermissionManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.Restrictions;
import garradex.cioffi.messaging.MessagingContainerFragment;
import garradex.cioffi.settings.SmartDialingOptionDialog;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.CioffiUtils;

public class ContactDetailsAdapter extends RecyclerView.Adapter<ContactDetailsAdapter.ViewHolder> {

	private final Context context;
	private ArrayList<ContactPhoneNumber> mDataSet;
	/**
	 * Built once per adapter and asked on every bind whether call or messaging access is granted,
	 * which chooses between the normal and the restricted icon.
	 */
	private final Restrictions restrictions;
	/**
	 * Used only to turn the stored prefix setting into the text placed in front of a number.
	 */
	private final SmartDialingOptionDialog smartDialingOptionDialog;

	public ContactDetailsAdapter(ArrayList<ContactPhoneNumber> data, Context context) {
		this.context = context;
		this.mDataSet = data;
		restrictions = new Restrictions(this.context);
		smartDialingOptionDialog = new SmartDialingOptionDialog(context, null);
	}

	/**
	 * Update the data of the adapter
	 */
	public void updateData(ArrayList<ContactPhoneNumber> data) {
		// The list is held by reference, not copied, so later edits to the caller's list reach the
		// rows only after another notify call.
		this.mDataSet = data;
		// Every row is rebound, so each row gets fresh listeners and icons from the current
		// availability state.
		notifyDataSetChanged();
	}

	/**
	 * This is our custom view holder we created which we can use
	 * in the binding of the data to the views.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final TextView phoneNumber;
		public final TextView phoneType;
		public final ImageButton ibContactDetailsCall;
		public final ImageButton ibContactDetailsMessage;
		public final RelativeLayout rlContactDetailItem;

		public ViewHolder(View view) {
			super(view);
			phoneNumber = view.findViewById(R.id.phone_number);
			phoneType = view.findViewById(R.id.phone_type);
			ibContactDetailsCall = view.findViewById(R.id.ibContactDetailsCall);
			ibContactDetailsMessage = view.findViewById(R.id.ibContactDetailsMessage);
			rlContactDetailItem = view.findViewById(R.id.rlContactDetailItem);

		}
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_contactdetail, viewGroup, false);
		return new ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int pos) {

		// Reads through getAdapterPosition rather than pos. The number is captured as final so
		// both listeners below act on the number this row showed when it was bound.
		final String phoneNumber = mDataSet.get(viewHolder.getAdapterPosition()).getPhoneNumber();
		viewHolder.phoneNumber.setText(phoneNumber);

		// Get element from your dataset at this position and replace the contents of the view
		// with that element
		viewHolder.phoneType.setText(mDataSet.get(viewHolder.getAdapterPosition()).getPhoneType());

		// phone call click listener
		View.OnClickListener ibCallOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls need microphone access. Without RECORD_AUDIO no call is placed and only an
				// explanation dialog is shown.
				if (PermissionManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
					// Apply smart dialing prefix
					String smartDialedNumber = phoneNumber;
					// Only national-looking numbers are rewritten: numbers starting with 00 or +
					// already carry an international prefix, and numbers of four characters or
					// fewer are dialed as typed. For example, 0612345678 passes this check while
					// 1234 does not.
					if (!smartDialedNumber.startsWith("00") && !smartDialedNumber.startsWith("+") && smartDialedNumber.length() > 4) {
						SharedPreferences prefs = context.getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);
						int prefix = Preferences.getInt(prefs, "prefs_smartdialingprefix_key");
						// When the stored value is 0 the number is dialed unchanged.
						if (prefix != 0) {
							// Remove leading zero
							if (smartDialedNumber.startsWith("0")) {
								// The leading zero goes before the prefix is added: 0612345678
								// becomes 612345678, and getPrefix(prefix) is then put in front of
								// it.
								smartDialedNumber = smartDialedNumber.substring(1);
							}
							smartDialedNumber = smartDialingOptionDialog.getPrefix(prefix) + smartDialedNumber;
						}
					}
					CioffiUtils.initiateCall(context, smartDialedNumber);
				} else {
					AlertUtils.showOKDialog(
							context,
							context.getString(R.string.error_alert_title),
							context.getString(R.string.call_accecssrequest_microphonepermissionrationale)
					);
				}
			}
		};

		// phone message click listener
		View.OnClickListener ibMessageOnClickListener = new View.OnClickListener() {
			// Steps run in this order: the messaging container is set to fragment 1, the detail
			// view is dismissed, the tab switch is posted, and the number is posted last.
			@Override
			public void onClick(View v) {
				// Change to the messaging tab (id = 1)
				MessagingContainerFragment.setCurrentFragment(1);
				//Dismiss contact details
				EventBus.getDefault().post(new DismissContactDetailEvent());
				//Switch to Messaging tab
				EventBus.getDefault().post(new TabNavigationEvent(1));

				// Apply smart dialing prefix
				String smartDialedNumber = phoneNumber;
				// Unlike the call path there is no length check here, so short numbers are
				// rewritten too.
				if (!smartDialedNumber.startsWith("00") && !smartDialedNumber.startsWith("+")) {
					SharedPreferences prefs = context.getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);
					int prefix = Preferences.getInt(prefs, "prefs_smartdialingprefix_key");
					// Remove leading zero
					if (prefix != 0 && smartDialedNumber.startsWith("0")) {
						smartDialedNumber = smartDialedNumber.substring(1);
					}
					smartDialedNumber = smartDialingOptionDialog.getPrefix(prefix) + smartDialedNumber;
				}

				//Post number to MessagingTransactionEvent
				EventBus.getDefault().post(new MessagingTransactionEvent(1, smartDialedNumber));
			}
		};

		// ================================================> Call actions

		if (CioffiStatus.isCallsAvailable()) {
			// The whole row and the call button share one listener, so tapping anywhere on the row
			// places the call.
			viewHolder.ibContactDetailsCall.setOnClickListener(ibCallOnClickListener); //----> call
			viewHolder.rlContactDetailItem.setOnClickListener(ibCallOnClickListener); //----> call
		} else {
			// Listeners are cleared explicitly because holders are reused. A recycled row would
			// otherwise keep a listener from a bind made while calls were available.
			viewHolder.ibContactDetailsCall.setOnClickListener(null); //----> call
			viewHolder.rlContactDetailItem.setOnClickListener(null); //----> call
		}

		// The icon has three cases: calls unavailable, calls available with call access, or calls
		// available but restricted. The restricted case still has the listener, since only
		// availability decides clickability.
		if (!CioffiStatus.isCallsAvailable()) {
			viewHolder.ibContactDetailsCall.setImageResource(R.drawable.status_bar_phone_status_call_services_unavailable_in_current_mode);
		} else if (restrictions.hasCallAccess()) {
			viewHolder.ibContactDetailsCall.setImageResource(R.drawable.status_bar_satellite_voice_mode);
		} else {
			viewHolder.ibContactDetailsCall.setImageResource(R.drawable.status_bar_satellite_voice_mode_restricted_normal);
		}

		// ================================================> Message actions

		if (CioffiStatus.isMessagingAvailable()) {
			viewHolder.ibContactDetailsMessage.setOnClickListener(ibMessageOnClickListener); //----> message
		} else {
			viewHolder.ibContactDetailsMessage.setOnClickListener(null); //----> message
		}
		// Same three-way icon choice as for calls, driven by messaging availability and messaging
		// access.
		if (!CioffiStatus.isMessagingAvailable()) {
			viewHolder.ibContactDetailsMessage.setImageResource(R.drawable.status_bar_message_status_messaging_unavailable);
		} else if (restrictions.hasMessagingAccess()) {
			viewHolder.ibContactDetailsMessage.setImageResource(R.drawable.status_bar_messaging_icon);
		} else {
			viewHolder.ibContactDetailsMessage.setImageResource(R.drawable.status_bar_messaging_restricted_icon);
		}
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// Counts whatever list updateData or the constructor last set.
		return mDataSet.size();
	}



}
