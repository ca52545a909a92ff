/*
 * Lets the user swipe a message row left or right to delete it, painting a coloured band and a
 * delete icon under the row while it slides. A swipe removes the item from the adapter at once and
 * shows a Snackbar with Undo. The delete request goes to the server only when the Snackbar closes
 * without Undo. Swiping is allowed only while the TCP connection is up, and the drawables are
 * loaded on the first swipe frame.
 */
package garradex.cioffi.messaging;

import beam.cioffiapilib.connection.TCPConnectionState;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.DeleteMessageRequest;
import beam.cioffiapilib.connection.ConnectionManager;

import com.google.android.material.snackbar.Snackbar;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageModel;
import garradex.cioffi.R;

/**
 * Swipe left or right to delete messages, with an Undo action
 */
public class MessageConversationTouchHelper extends ItemTouchHelper.SimpleCallback {

    private static final String TAG = MessageConversationTouchHelper.class.getSimpleName();

    private final Context context;
    /**
     * The adapter passed in must implement IRecyclerAdapterTouchHelper or the constructor's cast
     * throws ClassCastException; it supplies getItem, removeItem and addItem for the swipe and
     * Undo.
     */
    private final IRecyclerAdapterTouchHelper mAdapter;
    private Drawable icon;
    private Drawable background;
    private boolean initiated;//drawables are loaded lazily on the first draw

    /**
     * Icon bounds in canvas pixels, recomputed on every swipe frame; they are fields only to carry
     * values between the steps of onChildDraw.
     */
    private int xMarkLeft, xMarkTop, xMarkRight, xMarkBottom;
    private int iconMargin, intrinsicWidth, intrinsicHeight, itemHeight;

    public MessageConversationTouchHelper(RecyclerView.Adapter mAdapter, Context context) {
        // getMovementFlags replaces these swipe directions for each row based on connection state;
        // no drag flags are given, so rows cannot be reordered.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);//Left-to-Right & Right-to-Left Swipes
        this.mAdapter = (IRecyclerAdapterTouchHelper) mAdapter;
        this.context = context;
    }

    /**
     * Needs the Context for colour, drawable and dimension lookups; onChildDraw calls it once,
     * guarded by initiated.
     */
    private void init() {
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
        icon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24dp);
        iconMargin = (int)context.getResources().getDimension(R.dimen.ic_clear_margin);
        initiated = true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is captured before removal so Undo can reinsert at the same index: swiping
        // row 3 removes it, and Undo calls addItem(item, 3).
        int position = viewHolder.getAdapterPosition();
        final IRecyclerItem savedItem = mAdapter.getItem(position);
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Swiped at pos: "+position);

        final Snackbar snackbar = Snackbar.make(viewHolder.itemView,
                context.getString(R.string.item_action_removed),
                Snackbar.LENGTH_LONG);
        snackbar.setAction(context.getText(R.string.contactfavorite_snackbar_undo), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                mAdapter.addItem(savedItem, position);
            }
        });
        snackbar.addCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                switch (event) {
                    case DISMISS_EVENT_MANUAL:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_MANUAL");
                        break;
                    case DISMISS_EVENT_ACTION:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_ACTION");
                        break;
                    case DISMISS_EVENT_SWIPE:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_SWIPE");
                        break;
                    case DISMISS_EVENT_TIMEOUT:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_TIMEOUT");
                        break;
                    case DISMISS_EVENT_CONSECUTIVE:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_CONSECUTIVE");
                        break;
                }
                // MANUAL and ACTION dismissals, which come from the Undo click, skip the delete. A
                // swipe-away, a timeout or replacement by another Snackbar commits it. The item
                // must be a MessageModel or the cast throws.
                if(event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_CONSECUTIVE) {
                    //the message is only deleted once the snackbar is gone without Undo being pressed
                    APIManager.request (new DeleteMessageRequest(new APIRequest.header(API.DELETEMESSAGE_REQUEST,1), ((MessageModel)savedItem).getMessageID()));
                }
                super.onDismissed(transientBottomBar, event);
            }
        });
        snackbar.show();
        // The row disappears right after the Snackbar is shown, while the server copy stays until
        // the Snackbar is dismissed.
        mAdapter.removeItem(position);
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning no swipe flags while disconnected blocks swiping, so no row is removed locally
        // at a time when the delete request could not be sent.
        if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        } else {
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;

            if (!initiated)
                init();

            if (dX > 0) {//Swipe Right
                // On a right swipe the band runs from the row's left edge to dX and grows as the
                // row slides right.
                background.setBounds(itemView.getLeft(), itemView.getTop(), (int)(dX), itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = icon.getIntrinsicWidth();
                intrinsicHeight = icon.getIntrinsicWidth();

                xMarkLeft = iconMargin;
                xMarkRight = xMarkLeft + intrinsicWidth;

            } else if (dX < 0) {//Swipe Left
                // On a left swipe dX is negative: with right 1080 and dX -200 the band covers 880
                // to 1080.
                background.setBounds(itemView.getRight() + (int)(dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = icon.getIntrinsicWidth();
                intrinsicHeight = icon.getIntrinsicWidth();

                // The icon sits iconMargin inside the right edge: right 1080, margin 16 and width
                // 24 give x from 1040 to 1064.
                xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                xMarkRight = itemView.getRight() - iconMargin;
            }
            if(dX != 0) {// only draw the icon while the item is displaced
                // Centres the icon vertically: a 120 pixel row and a 24 pixel icon place it 48
                // pixels below the row top.
                xMarkTop = itemView.getTop() + ((itemHeight - intrinsicHeight) / 2);
                xMarkBottom = xMarkTop + intrinsicHeight;
                icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                icon.draw(c);
            }
        }
        // The default implementation translates the row by dX and dY, so the row slides over the
        // band drawn above; without it the row would not move.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
