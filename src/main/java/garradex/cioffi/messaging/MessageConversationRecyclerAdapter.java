/*
 * Backs the RecyclerView for one conversation, one row per MessageModel; each row holds an
 * incoming and an outgoing bubble, and direction decides which is shown. Outgoing rows add a
 * status line, and incoming rows show their time. A long press opens a popup to copy the text or
 * delete the message; deletion needs a live connection, slides the row out and, once the animation
 * has run, removes it and sends a DeleteMessageRequest through APIManager. updateItem and
 * updateStatus change the list here and also write the change through MessageManager, with status
 * 5 removing the message instead.
 */
package garradex.cioffi.messaging;

import beam.cioffiapilib.connection.TCPConnectionState;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.DeleteMessageRequest;
import beam.cioffiapilib.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageManager;
import garradex.buslogic.message.MessageModel;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

public class MessageConversationRecyclerAdapter extends RecyclerView.Adapter<MessageConversationRecyclerAdapter.MessageViewHolder> implements IRecyclerAdapterTouchHelper {
    private static final String TAG = MessageConversationRecyclerAdapter.class.getSimpleName();

    private final Context context;

    private List<MessageModel> messages;

    /**
     * Localised labels are resolved once in the constructor instead of on every bind.
     */
    private final String statusFailed;
    private final String statusSending;
    private final String menuCopyText;
    private final String menuDelete;

    private int position;

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }

    /**
     * Removes first, then notifies, so RecyclerView sees the new count; an out-of-range index
     * throws before any notification.
     */
    public void removeItem(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Appends and notifies the new last index; the cast throws ClassCastException for anything
     * other than a MessageModel.
     */
    public void addItem(IRecyclerItem mModel) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Adding sms to adapter: id: "+((MessageModel) mModel).getMessageID()+
        ", number: "+((MessageModel) mModel).getMessageText());
        messages.add((MessageModel) mModel);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Inserts at the given index, shifting later messages down by one.
     */
    public void addItem(IRecyclerItem mModel, int position) {
        messages.add(position, (MessageModel) mModel);
        notifyItemInserted(position);
    }

    @Override
    public MessageModel getItem(int position) {
        // Returns null for a null list or a position at or past the end.
        if(messages != null && messages.size() > position){
            return messages.get(position);
        } else {
            return null;
        }
    }

    /**
     * Swaps in the new list by reference and rebinds every row; the previous list is left as it
     * was.
     */
    public void replaceData(List<MessageModel> data) {
        messages = data;
        notifyDataSetChanged();
    }

    public void updateItem(int position, MessageModel message) {
        messages.set(position, message);
        notifyItemChanged(position);
        // The store is updated after the row redraw, so the UI and the persisted model show the
        // same status.
        MessageManager.updateMessage(message);
    }

    /**
     * Updates the status of the message with the given id; status 5 removes it instead
     * @param messageID
     * @param status
     * @param isRead
     */
    public void updateStatus(int messageID, int status, boolean isRead){

        // Linear search by id; only the first match is handled and an unknown id changes nothing.
        for (int i = 0; i < this.messages.size(); i++) {
            MessageModel smsMessage = this.messages.get(i);
            int currentMsgId = smsMessage.getMessageID();

            if (currentMsgId == messageID) {
                // Status 5 drops the message from both the adapter and MessageManager; smsMessage
                // was read before removeItem, so its id is still available.
                if(status == 5){
                    removeItem(i);
                    MessageManager.removeMessage(smsMessage.getMessageID());

                } else {

                    // Any other status changes the model in place, and updateItem redraws and
                    // persists it.
                    smsMessage.setStatus(status);
                    smsMessage.setRead(isRead);
                    updateItem(i, smsMessage);
                }
                break;
            }
        }
    }

    public ArrayList<MessageModel> getMessages(){
        // Hands back the backing list itself, so changes made through it skip the notify calls;
        // the cast needs the stored list to be an ArrayList.
        return (ArrayList<MessageModel>) messages;
    }


    public MessageConversationRecyclerAdapter(List<MessageModel> data, Context context) {
        this.messages = data;
        this.statusFailed = context.getString(R.string.messaging_status_failed);
        this.statusSending = context.getString(R.string.messaging_status_sending);
        this.menuCopyText = context.getString(R.string.messaging_action_copy_text);
        this.menuDelete = context.getString(R.string.general_item_delete);
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_message, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {

        // The model is read at the holder's current adapter position.
        final MessageModel message = messages.get(holder.getAdapterPosition());

        // Direction 0 is outgoing
        if(message.getDirection() == 0){
            // Both visibility states are set on every bind because holders are reused between
            // incoming and outgoing rows.
            holder.btvMessageIncoming.setVisibility(View.GONE);
            holder.llMessageIncoming.setVisibility(View.GONE);

            holder.btvMessageOutgoing.setVisibility(View.VISIBLE);
            holder.llMessageOutgoing.setVisibility(View.VISIBLE);

            holder.btvMessageOutgoing.setText(message.getMessageText());
            int messageStatus = message.getStatus();
            // Status 0 shows the sending label and 2 the failed label in red, while 1 and 4 show
            // the time in gray; no other value sets the status view here.
            switch(messageStatus) {
                // Sending
                case 0:
                    holder.tvMessageStatusOutgoing.setText(statusSending);
                    holder.tvMessageStatusOutgoing.setTextColor(Color.GRAY);
                    break;

                // Failed
                case 2:
                    holder.tvMessageStatusOutgoing.setText(statusFailed);
                    holder.tvMessageStatusOutgoing.setTextColor(Color.RED);
                    break;

                case 1:
                case 4:
                    holder.tvMessageStatusOutgoing.setText(message.getDateTime());
                    holder.tvMessageStatusOutgoing.setTextColor(Color.GRAY);
                    break;
            }
        } else {
            holder.btvMessageIncoming.setVisibility(View.VISIBLE);
            holder.llMessageIncoming.setVisibility(View.VISIBLE);

            holder.btvMessageOutgoing.setVisibility(View.GONE);
            holder.llMessageOutgoing.setVisibility(View.GONE);

            // Incoming rows show the time under the bubble and have no status line.
            holder.btvMessageIncoming.setText(message.getMessageText());
            holder.tvMessageStatusIncoming.setText(message.getDateTime());
        }

        // A new listener is made on each bind and holds this row's message and holder;
        // onViewRecycled removes it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                LogManager.getInstance().log(LogLevel.INFO, TAG, "Message long clicked");

                PopupMenu popupMenu;
                // Anchors the popup to the bubble that is visible: direction 1 uses the incoming
                // one, any other value the outgoing one.
                if (message.getDirection() == 1) {
                    popupMenu = new PopupMenu(context, holder.btvMessageIncoming);
                } else {
                    popupMenu = new PopupMenu(context, holder.btvMessageOutgoing);
                }
                popupMenu.inflate(R.menu.menu_message);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_copy:
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the message as plain text, with the app name as the clip
                                // label.
                                ClipData clip = ClipData.newPlainText(context.getText(R.string.app_name), message.getMessageText());
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, context.getText(R.string.general_text_copied), Toast.LENGTH_SHORT).show(); //Copied!
                                break;

                            case R.id.action_delete:

                                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Swiped at pos: "+holder.getAdapterPosition());

                                // Deletion needs a live connection; otherwise a warning dialog
                                // asks the user to connect and nothing changes.
                                if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
                                    // Animate out, then remove the item and request deletion
                                    Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
                                    // fillAfter keeps the row slid off screen from when the 500 ms
                                    // animation ends until it is removed.
                                    animation.setDuration(500);
                                    animation.setFillAfter(true);

                                    holder.itemView.startAnimation(animation);

                                    // When animation finishes
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The position is read when the delay ends, so inserts
                                            // or removals during the animation are taken into
                                            // account; the server request uses the captured
                                            // message id.
                                            removeItem(holder.getAdapterPosition());
                                            APIManager.request(new DeleteMessageRequest(new APIRequest.header(API.DELETEMESSAGE_REQUEST, 1), message.getMessageID()));
                                        }
                                    }, animation.getDuration());
                                } else {
                                    AlertUtils.showOKDialog(context, context.getString(R.string.alert_title_warning), context.getString(R.string.general_error_please_connect));
                                }

                                break;
                        }

                        // Returning false leaves the menu click unconsumed by this handler.
                        return false;
                    }
                });
                popupMenu.show();

                // The long press is also reported as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onViewRecycled(MessageViewHolder holder) {

        // Clearing the listener and any running slide-out stops a reused holder from acting on the
        // old message or keeping its off-screen offset.
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.clearAnimation();
        super.onViewRecycled(holder);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if(messages != null){
            return messages.size();
        } else {
            return 0;
        }
    }


    /**
     * Looks up the six child views once per inflated row.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public final View parent;

        public final TextView btvMessageIncoming;
        public final TextView btvMessageOutgoing;

        public final TextView tvMessageStatusIncoming;
        public final TextView tvMessageStatusOutgoing;

        public final LinearLayout llMessageIncoming;
        public final LinearLayout llMessageOutgoing;

        public MessageViewHolder(View parent) {
            super(parent);
            this.parent = parent;

            btvMessageIncoming = parent.findViewById(R.id.btvMessageIncoming);
            btvMessageOutgoing = parent.findViewById(R.id.btvMessageOutgoing);

            tvMessageStatusIncoming = parent.findViewById(R.id.tvMessageStatusIncoming);
            tvMessageStatusOutgoing = parent.findViewById(R.id.tvMessageStatusOutgoing);

            llMessageIncoming = parent.findViewById(R.id.llMessageIncoming);
            llMessageOutgoing = parent.findViewById(R.id.llMessageOutgoing);
        }

        public View getView() {
            return parent;
        }
    }
}
