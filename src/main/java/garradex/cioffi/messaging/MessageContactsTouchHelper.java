/*
 * Swipe-to-delete for the conversation list, allowed left or right only while the connection state
 * is connected, and drag reordering is turned off. While a row is being swiped, onChildDraw paints
 * a coloured band and a delete icon in the uncovered space, creating those drawables on the first
 * swipe draw. A swiped row leaves the adapter at once and a snackbar offers undo, which puts the
 * same item back at the same position. The conversation is deleted by phone number, and a
 * TouchHelperSwipeEvent is posted on the EventBus, only when the snackbar closes by swipe, timeout
 * or being replaced by a newer snackbar.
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

import beam.cioffiapilib.connection.ConnectionManager;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.events.TouchHelperSwipeEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageModel;
import garradex.cioffi.R;

public class MessageContactsTouchHelper extends ItemTouchHelper.SimpleCallback {
    private static final String TAG = MessageContactsTouchHelper.class.getSimpleName();

    /**
     * Cast from the plain adapter in the constructor, so passing an adapter that does not
     * implement IRecyclerAdapterTouchHelper throws ClassCastException there.
     */
    private final IRecyclerAdapterTouchHelper mAdapter;
    private final Context context;

    /**
     * Both stay null until init runs on the first swipe draw.
     */
    private Drawable icon;
    private Drawable background;

    private int iconMargin;
    /**
     * Icon bounds in the row's coordinate space, recomputed on every swipe frame.
     */
    private int xMarkLeft, xMarkRight, xMarkTop, xMarkBottom;
    private int itemHeight;
    private int intrinsicWidth;      // intrinsic width of the icon
    private int intrinsicHeight;     // intrinsic height of the icon
    private boolean initiated;     //Have Swipe items been initialized

    public MessageContactsTouchHelper(RecyclerView.Adapter mAdapter, Context context) {
        // Drag flags 0 and swipe flags left|right; getMovementFlags replaces these per gesture
        // depending on the connection.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.mAdapter = (IRecyclerAdapterTouchHelper) mAdapter;
        this.context = context;
    }

    /**
     * Runs once: initiated stays true afterwards, so the drawables and margin are loaded a single
     * time.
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
        // Position and item are captured before removeItem at the end, so undo and the later
        // deletion still have them after the row is gone.
        final int position = viewHolder.getAdapterPosition();
        final IRecyclerItem item = mAdapter.getItem(position);

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Swiped at pos: "+position);

        final Snackbar snackbar = Snackbar.make(viewHolder.itemView, context.getString(R.string.item_action_removed), Snackbar.LENGTH_LONG);
        snackbar.setAction(context.getText(R.string.contactfavorite_snackbar_undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // Reinserts at the captured position; neither MANUAL nor ACTION dismissal triggers
                // the deletion below, so undo leaves the conversation intact.
                mAdapter.addItem(item, position);
            }
        });

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {

                // This switch only logs which dismissal happened; the decision follows.
                switch (event) {
                    case Snackbar.Callback.DISMISS_EVENT_MANUAL:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_MANUAL");
                        break;

                    case Snackbar.Callback.DISMISS_EVENT_ACTION:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_ACTION");
                        break;

                    case Snackbar.Callback.DISMISS_EVENT_SWIPE:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_SWIPE");
                        break;

                    case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_TIMEOUT");
                        break;

                    case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                        LogManager.getInstance().log(LogLevel.WARNING, TAG, "DISMISS_EVENT_CONSECUTIVE");
                        break;
                }

                // For example, swiping a second row shows a new snackbar and dismisses the first
                // with CONSECUTIVE, which commits the first deletion.
                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE ||
                        event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT ||
                        event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE) {

                    // The conversation is removed by the item's phone number, so the item must be
                    // a MessageModel.
                    MessagingUtils.deleteConversation(((MessageModel) item).getPhoneNumber());
                    EventBus.getDefault().post(new TouchHelperSwipeEvent());
                }
                super.onDismissed(snackbar, event);
            }
        });
        snackbar.show();

        // The row disappears right away; the stored conversation is removed only on a committing
        // dismissal.
        mAdapter.removeItem(position);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swiping is only allowed while connected
        if(ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED){
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        } else {
            // With zero flags no row can be swiped while disconnected; the state is read each time
            // ItemTouchHelper asks for flags.
            return makeMovementFlags(0, 0);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes are painted, since dragging is disabled.
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            View itemView = viewHolder.itemView;

            //Init on first draw
            if (!initiated) {
                init();
            }

            //Fill behind
            if (dX > 0) {
                // A right swipe has positive dX; the band runs from the row's left edge to x = dX,
                // e.g. dX 120 fills 0 to 120 when the row starts at 0.
                background.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = icon.getIntrinsicWidth();
                intrinsicHeight = icon.getIntrinsicWidth();

                // The icon sits iconMargin from the left edge of the space being revealed.
                xMarkLeft = iconMargin;
                xMarkRight = xMarkLeft + intrinsicWidth;
            } else if (dX < 0) {
                // A left swipe has negative dX; with right edge 1080 and dX -200 the band covers
                // 880 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = icon.getIntrinsicWidth();
                intrinsicHeight = icon.getIntrinsicWidth();

                // The icon sits iconMargin in from the right edge.
                xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                xMarkRight = itemView.getRight() - iconMargin;
            }

            //Draw icon
            if (dX != 0) {
                // Centres the icon vertically: a row of height 100 and an icon of 24 gives a top
                // of row top + 38.
                xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                xMarkBottom = xMarkTop + intrinsicHeight;
                icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                icon.draw(c);
            }
        }
        // The base class then moves the row by dX over the band and icon drawn beneath it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}
