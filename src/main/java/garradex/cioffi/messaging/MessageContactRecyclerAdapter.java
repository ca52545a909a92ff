/*
 * Backs a RecyclerView list of conversations, one row per MessageModel, showing a name or phone
 * number, a round contact thumbnail loaded through Glide, the last message text with a coloured
 * status prefix for outgoing messages, bold text while unread, and a highlight background while
 * selected. Each mutating method changes the shared backing list first and then notifies
 * RecyclerView of the exact rows affected, so the list and the reported positions stay in step.
 * Taps and long presses are passed to the RecyclerItemSelectedListener as the row's current
 * adapter position. Implementing IRecyclerAdapterTouchHelper lets MessageContactsTouchHelper read,
 * remove and reinsert rows during swipe-to-delete.
 */
package garradex.cioffi.messaging;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.List;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.image.CircleTransform;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageModel;
import garradex.buslogic.utils.StringUtils;
import garradex.cioffi.R;

public class MessageContactRecyclerAdapter extends RecyclerView.Adapter<MessageContactRecyclerAdapter.ConversationViewHolder> implements IRecyclerAdapterTouchHelper {
    private static final String TAG = MessageContactRecyclerAdapter.class.getSimpleName();
    private final Context context;

    /**
     * The caller's list is stored by reference, so outside changes show up here only after a
     * notify call; it may be null, in which case getItemCount and getItem report nothing.
     */
    private List<MessageModel> messageContacts;
    /**
     * May be null; both row listeners check it before forwarding events.
     */
    private final RecyclerItemSelectedListener recyclerClickListener;

    /**
     * Removes before notifying so RecyclerView sees the smaller count; an out-of-range position
     * throws IndexOutOfBoundsException from the list before any notification.
     */
    public void removeItem(int position) {
        messageContacts.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The notified index is the new last one: with 3 rows the model lands at index 3, the count
     * becomes 4, and 4 - 1 = 3 is notified. The cast throws ClassCastException for any
     * IRecyclerItem that is not a MessageModel.
     */
    public void addItem(IRecyclerItem mModel) {
        messageContacts.add((MessageModel) mModel);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Used by the swipe undo action to put a removed row back at its old index, shifting later
     * rows down by one.
     */
    public void addItem(IRecyclerItem mModel, int position) {
        messageContacts.add(position, (MessageModel) mModel);
        notifyItemInserted(position);
    }

    /**
     * A different previous list is emptied in place before the new one takes its place. Passing null is
     * allowed, and getItemCount then reports 0.
     */
    public void setData(ArrayList<MessageModel> data) {
        if (messageContacts != null && messageContacts != data) {
            messageContacts.clear();
        }

        messageContacts = data;
        notifyDataSetChanged();
    }

    @Override
    public MessageModel getItem(int position) {
        // Bounds-checked on both sides: with 3 rows, positions -1 and 3 both return null instead
        // of throwing.
        if(messageContacts != null && messageContacts.size() > position && position >= 0){
            return messageContacts.get(position);
        } else {
            return null;
        }
    }

    /**
     * Status receipt method to make updating easier
     * @param messageID
     * @param status
     * @param read
     */
    public void updateStatus(int messageID, int status, boolean read) {

        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Updating msg: " + messageID + ", " +
                "to status: " + status + ", read: " + read);

        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Message Contact dat size: " + messageContacts.size());

        // Linear search by message id; only the first match is changed because of the break, and
        // an unknown id leaves the list untouched.
        for (int i = 0; i < messageContacts.size(); i++) {
            if (messageContacts.get(i).getMessageID() == messageID) {
                // The model is changed in place, and updateItem then stores it back and redraws
                // just that row.
                MessageModel message = messageContacts.get(i);
                message.setStatus(status);
                message.setRead(read);
                updateItem(i, message);

                break;
            }
        }
    }

    public void updateItem(int position, MessageModel message){
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Updating message at pos: "+position);
        // Replaces the entry at an existing index; set never grows the list, so the position must
        // already be in range.
        messageContacts.set(position, message);
        notifyItemChanged(position);
    }

    public void toggleAll(boolean toggle) {
        // A null or empty list is skipped, so no notification is sent for zero rows.
        if (messageContacts != null && messageContacts.size() > 0) {
            for (MessageModel contact : messageContacts) {
                contact.setHighlighted(toggle);
            }

            // One range notification covering every row replaces a per-row notifyItemChanged.
            notifyItemRangeChanged(0, messageContacts.size());
        }
    }

    public void toggleItemSelection(int pos, boolean toggle) {
        // Does nothing when the list is null or pos is at or past the end.
        if (messageContacts != null && messageContacts.size() > pos) {
            MessageModel contact = messageContacts.get(pos);
            contact.setHighlighted(toggle);

            notifyItemChanged(pos);
        }
    }

    public MessageContactRecyclerAdapter(Context context, List<MessageModel> data, RecyclerItemSelectedListener recyclerClickListener) {
        // No copy is made; a null list is allowed because every reader checks for null.
        this.messageContacts = data;
        this.recyclerClickListener = recyclerClickListener;
        this.context = context;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_conversation, parent, false);
        return new ConversationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, int position) {

        MessageModel messageContact = messageContacts.get(position);

        // A contact without a saved name falls back to the raw phone number.
        if(messageContact.getName() == null) {
            holder.tvConversationDisplayName.setText(messageContact.getPhoneNumber());
        } else {
            holder.tvConversationDisplayName.setText(messageContact.getName());
        }

        // The signature is the contact last-update time, so Glide's cached thumbnail is discarded
        // whenever that time changes; the default icon is used for a null URI, while loading and
        // on error.
        Glide.with(context)
                .load(messageContact.getThumbUri())
                .transform(new CircleTransform(context))
                .signature(new StringSignature(String.valueOf(ContactUtils.getContactLastUpdateTime())))
                .fallback(R.drawable.contact_default_icon)
                .placeholder(R.drawable.contact_default_icon)
                .error(R.drawable.contact_default_icon)
                .into(holder.ivConversationContactImage);



        // Direction 0 is outgoing
        if (messageContact.getDirection() == 0) {
            // Status 0 adds a "sending" prefix in the primary colour, status 2 a "failed" prefix
            // in red; any other status shows the text alone.
            int messageStatus = messageContact.getStatus();

            switch (messageStatus) {
                // Sending
                case 0:
                    holder.tvConversationLastMessage.setText(messageContact.getMessageText());
                    // The shown text is the label, then ": ", then the message, and only the label
                    // part is coloured.
                    String sendingMessage = context.getString(R.string.messaging_status_sending)+": "+messageContact.getMessageText();
                    StringUtils.setSpannableColor(holder.tvConversationLastMessage, sendingMessage, context.getString(R.string.messaging_status_sending), ContextCompat.getColor(context, R.color.colorPrimary));
                    break;

                // Failed
                case 2:
                    String failedMessage = context.getString(R.string.messaging_status_failed)+": "+messageContact.getMessageText();
                    StringUtils.setSpannableColor(holder.tvConversationLastMessage, failedMessage, context.getString(R.string.messaging_status_failed), Color.RED);
                    break;

                default:
                    holder.tvConversationLastMessage.setText(messageContact.getMessageText());
                    break;
            }
        } else {
            // Incoming rows never show a status prefix.
            holder.tvConversationLastMessage.setText(messageContact.getMessageText());
        }
        holder.tvConversationLastTime.setText(messageContact.getDateTime());

        // Both branches set a typeface because holders are reused; without the NORMAL branch a
        // read row could keep the bold from an earlier unread row.
        if(!messageContact.isRead()) {
            holder.tvConversationDisplayName.setTypeface(null, Typeface.BOLD);
            holder.tvConversationLastMessage.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tvConversationDisplayName.setTypeface(null, Typeface.NORMAL);
            holder.tvConversationLastMessage.setTypeface(null, Typeface.NORMAL);
        }

        // The background is likewise reset on every bind so a recycled row does not keep a
        // previous highlight.
        if (messageContact.isHighlighted()) {
            holder.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
        } else {
            holder.getView().setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }

        // The position is read when the click happens rather than captured at bind time, so it
        // stays correct after later inserts or removals; it can be RecyclerView.NO_POSITION if the
        // row is already gone.
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerClickListener != null) {
                    recyclerClickListener.itemClicked(holder.getAdapterPosition());
                }
            }
        });

        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener handled it, consuming the long press so no
                // plain click follows.
                if (recyclerClickListener != null) {
                    recyclerClickListener.itemLongPressed(holder.getAdapterPosition());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(messageContacts != null){
            return messageContacts.size();
        } else {
            return 0;
        }
    }


    /**
     * Looks up the four child views once per inflated row so binds do not repeat findViewById.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        public final View parent;

        public final TextView tvConversationDisplayName;
        public final TextView tvConversationLastMessage;
        public final TextView tvConversationLastTime;
        public final ImageView ivConversationContactImage;

        public ConversationViewHolder(View parent) {
            super(parent);
            this.parent = parent;

            tvConversationDisplayName = parent.findViewById(R.id.tvConversationDisplayName);
            tvConversationLastMessage = parent.findViewById(R.id.tvConversationLastMessage);
            tvConversationLastTime = parent.findViewById(R.id.tvConversationLastTime);
            ivConversationContactImage = parent.findViewById(R.id.ivConversationContactImage);
        }

        public View getView() {
            return parent;
        }
    }

}
