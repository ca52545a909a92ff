/*
 * Binds a list of call log entries to RecyclerView rows and lets other code edit that list in
 * place. Each mutator changes the shared list and then fires the matching notify call, so the
 * RecyclerView redraws only the affected rows. The swipe helper reaches removeItem, getItem and
 * addItem through IRecyclerAdapterTouchHelper. onBindViewHolder fills a row from its model, wires
 * the call and message buttons according to CioffiStatus and Restrictions, and reports row taps
 * and long presses to the listener. Highlight flags live on the models themselves, so a selection
 * survives rebinding and view recycling.
 */
package garradex.cioffi.call;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.callLog.CallLogModel;
import garradex.buslogic.events.MessagingTransactionEvent;
import garradex.buslogic.events.TabNavigationEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.permission.PermissionManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.Restrictions;
import garradex.cioffi.messaging.MessageConversationRecyclerAdapter;
import garradex.cioffi.messaging.MessagingContainerFragment;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.CioffiUtils;

public class CallLogRecyclerAdapter extends RecyclerView.Adapter<CallLogRecyclerAdapter.CallLogViewHolder> implements IRecyclerAdapterTouchHelper {

    private final static String TAG = MessageConversationRecyclerAdapter.class.getSimpleName();

    /**
     * Receives row taps and long presses. It may be null, in which case both gestures are ignored.
     */
    private final RecyclerItemSelectedListener recyclerClickListener;

    // Our dataset
    private List<CallLogModel> calls;

    private final Context context;

    /**
     * Built from the context once in the constructor and consulted on every bind to choose between
     * the normal and restricted button icons.
     */
    private final Restrictions restrictions;

    /**
     * Holds the theme's selectableItemBackground, resolved once in the constructor.
     * onBindViewHolder puts its resource id back on rows that are not highlighted, because a
     * recycled row may still carry the highlight colour.
     */
    private final TypedValue selectableBGAttr = new TypedValue();

    public CallLogRecyclerAdapter(List<CallLogModel> calls, Context context, RecyclerItemSelectedListener recyclerClickListener) {
        // The list reference is stored as is, so every add, remove or update made through this
        // adapter also changes the caller's list.
        this.calls = calls;
        this.context = context;
        this.restrictions = new Restrictions(context);
        this.recyclerClickListener = recyclerClickListener;

        // The final true resolves references, so resourceId holds a drawable id that
        // setBackgroundResource can use.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBGAttr, true);
    }

    /**
     * Remove an element at a position
     * @param pos The position
     */
    @Override
    public void removeItem(int pos) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Removing item: " + pos);
        // pos must be a valid index, or List.remove throws IndexOutOfBoundsException. The notify
        // comes after the removal so the RecyclerView sees the new size.
        calls.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Adding an element at the end of the list
     * @param item The item to add
     */
    @Override
    public void addItem(IRecyclerItem item) {
        // The cast throws ClassCastException for any item that is not a CallLogModel. After the
        // add, getItemCount() - 1 is the new last index; for example, a list of 5 grows to 6 and
        // row 5 is announced.
        calls.add((CallLogModel)item);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Inserting an element at a position
     * @param item The item to add
     * @param pos The position
     */
    @Override
    public void addItem(IRecyclerItem item, int pos) {
        // pos may range from 0 to the current size, and later rows shift down by one.
        // CallLogTouchHelper uses this to put an undone swipe back at its old index.
        calls.add(pos, (CallLogModel)item);
        notifyItemInserted(pos);
    }

    /**
     * A null list, a negative index, or an index at or past the size logs a warning and returns
     * null instead of throwing, so callers must handle null.
     */
    @Override
    public CallLogModel getItem(int pos) {
        if (this.calls != null && this.calls.size() > pos && pos >= 0)
            return this.calls.get(pos);
        else {
            LogManager.getInstance().log(Log.WARN, TAG, "Invalid call log item requested: " + pos);
            return null;
        }
    }

    public void updateItem(int position, CallLogModel item) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Updating item: " + position);
        // Replaces the entry without changing the list size, so only that one row is rebound.
        calls.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Sets the flag on every entry and rebinds all rows with one range notification. It does
     * nothing when the list is null or empty.
     */
    public void toggleAll(boolean highlight) {
        if (this.calls != null && this.calls.size() > 0) {
            for (CallLogModel item : this.calls)
                item.setHighlighted(highlight);
            notifyItemRangeChanged(0, calls.size());
        }
    }

    public void toggleItemSelection(int position, boolean highlight) {
        // A null list, or a position at or beyond the list size, is ignored silently.
        if (this.calls != null && this.calls.size() > position) {
            this.calls.get(position).setHighlighted(highlight);
            notifyItemChanged(position);
        }
    }

    public void setData(ArrayList<CallLogModel> data) {
        // Swaps in a new list and redraws every row, since no per-item change information is
        // available.
        this.calls = data;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_calllog, parent, false);
        return new CallLogViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final CallLogViewHolder holder, final int pos) {
        // Get element from your dataset at this position
        // - replace the contents of the view with that element
        final CallLogModel callLog = calls.get(pos);

        // Picks the first non-empty label in this order: the display name, then the phone number,
        // and when both are empty, the localized unknown-caller string.
        holder.tvCallLogDisplayName.setText((callLog.getDisplayName() != null && !callLog.getDisplayName().equals("")) ? callLog.getDisplayName() : ((callLog.getPhoneNumber().equals("")) ? context.getString(R.string.call_display_name_unknown) : callLog.getPhoneNumber()));
        // The time value is shown in its raw string form, with no date formatting.
        holder.tvCallLogDate.setText(String.valueOf(callLog.getTime()));

        // Missed calls (direction 2) have no duration
        if (callLog.getDirection() != 2) {
            holder.tvCallLogDuration.setText(CallLogUtils.getDurationAsTime(callLog.getDuration(), context));
        } else {
            // Cleared explicitly because a recycled holder may still show another call's duration.
            holder.tvCallLogDuration.setText("");
        }

        // The listeners read getAdapterPosition() at click time instead of capturing pos. That way
        // a tap still reports the right index after rows above it were inserted or removed without
        // a rebind. While a layout is pending, the value can be RecyclerView.NO_POSITION.
        holder.rlCallLogItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recyclerClickListener != null)
                    recyclerClickListener.itemClicked(holder.getAdapterPosition());
            }
        });

        holder.rlCallLogItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(recyclerClickListener != null)
                    recyclerClickListener.itemLongPressed(holder.getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        // 0 = incoming, 1 = outgoing, 2 = missed
        switch (callLog.getDirection()) {
            // Each case sets the icon, tint and content description together: incoming uses the
            // primary colour, missed uses opaque red and outgoing uses opaque green. The
            // description lets screen readers announce the direction.
            case 0:
                holder.ivCallLogDirection.setImageResource(R.drawable.status_bar_satellite_voice_mode_incoming);
                holder.ivCallLogDirection.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.ivCallLogDirection.setContentDescription(context.getText(R.string.calllog_call_direction_incoming));
                break;
            case 2:
                holder.ivCallLogDirection.setImageResource(R.drawable.call_log_missed_call);
                holder.ivCallLogDirection.setColorFilter(Color.argb(255, 255, 0, 0));
                holder.ivCallLogDirection.setContentDescription(context.getText(R.string.calllog_call_direction_missed));
                break;
            case 1:
                holder.ivCallLogDirection.setImageResource(R.drawable.status_bar_satellite_voice_mode_outgoing);
                holder.ivCallLogDirection.setColorFilter(Color.argb(255, 0, 204, 0));
                holder.ivCallLogDirection.setContentDescription(context.getText(R.string.calllog_call_direction_outgoing));
                break;
        }

        View.OnClickListener onCallClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is placed only when the microphone permission is already held.
                // Otherwise a dialog shows the microphone rationale, and no permission request is
                // made here.
                if (PermissionManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO) == true)
                    CioffiUtils.initiateCall(context, String.valueOf(callLog.getPhoneNumber()));
                else
                    AlertUtils.showOKDialog(context, context.getString(R.string.error_alert_title), context.getString(R.string.call_accecssrequest_microphonepermissionrationale));
            }
        };

        View.OnClickListener onMessageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the messaging container's current fragment to 1 first, then posts a tab
                // switch to tab 1 and a transaction event carrying this entry's phone number.
                MessagingContainerFragment.setCurrentFragment(1);
                EventBus.getDefault().post(new TabNavigationEvent(1));
                EventBus.getDefault().post(new MessagingTransactionEvent(1, callLog.getPhoneNumber()));
            }
        };

        // The listener is set to null when calls are unavailable because holders are recycled and
        // could still hold a listener from an earlier bind.
        if (CioffiStatus.isCallsAvailable())
            holder.ibCallLogCall.setOnClickListener(onCallClickListener);
        else
            holder.ibCallLogCall.setOnClickListener(null);

        // Only availability decides the listener. When calls are available but call access is
        // missing, the button keeps its click listener and only shows the restricted icon.
        if (!CioffiStatus.isCallsAvailable())
            holder.ibCallLogCall.setImageResource(R.drawable.status_bar_phone_status_call_services_unavailable_in_current_mode);
        else if (restrictions.hasCallAccess())
            holder.ibCallLogCall.setImageResource(R.drawable.status_bar_satellite_voice_mode);
        else
            holder.ibCallLogCall.setImageResource(R.drawable.status_bar_satellite_voice_mode_restricted_normal);

        // Follows the same pattern as the call button: availability decides the listener, and
        // access only chooses between the normal and restricted icon.
        if (CioffiStatus.isMessagingAvailable())
            holder.ibCallLogMessage.setOnClickListener(onMessageClickListener);
        else
            holder.ibCallLogMessage.setOnClickListener(null);

        if (!CioffiStatus.isMessagingAvailable())
            holder.ibCallLogMessage.setImageResource(R.drawable.status_bar_message_status_messaging_unavailable);
        else if (restrictions.hasMessagingAccess())
            holder.ibCallLogMessage.setImageResource(R.drawable.status_bar_messaging_icon);
        else
            holder.ibCallLogMessage.setImageResource(R.drawable.status_bar_messaging_restricted_icon);

        // Both branches set a background because the view may be recycled from a highlighted row.
        // The second branch restores the themed touch feedback.
        if (callLog.isHighlighted())
            holder.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
        else
            holder.getView().setBackgroundResource(selectableBGAttr.resourceId);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until data is supplied.
        if (calls != null)
            return calls.size();
        else
            return 0;
    }

    /**
     * UI View Holder
     *
     **/
    public class CallLogViewHolder extends RecyclerView.ViewHolder {
        /**
         * The root row view, returned by getView and recoloured for highlighting.
         */
        public final View parent;
        public final TextView tvCallLogDisplayName;
        public final TextView tvCallLogDate;
        public final TextView tvCallLogDuration;
        public final ImageView ivCallLogDirection;
        public final ImageButton ibCallLogCall;
        public final ImageButton ibCallLogMessage;
        public final RelativeLayout rlCallLogItem;

        /**
         * Looks up every child view once per inflated row, so binding does not search the
         * hierarchy again.
         */
        public CallLogViewHolder(View v) {
            super(v);
            parent = v;
            tvCallLogDisplayName = v.findViewById(R.id.tvCallLogDisplayName);
            tvCallLogDate = v.findViewById(R.id.tvCallLogDate);
            tvCallLogDuration = v.findViewById(R.id.tvCallLogDuration);
            ivCallLogDirection = v.findViewById(R.id.ivCallLogDirection);
            ibCallLogCall = v.findViewById(R.id.ibCallLogCall);
            ibCallLogMessage = v.findViewById(R.id.ibCallLogMessage);
            rlCallLogItem = v.findViewById(R.id.rlCallLogItem);
        }

        public View getView() {
            return parent;
        }
    }

}
