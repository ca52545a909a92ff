/*
 * Adds swipe-to-delete with undo to the call log list. Left and right swipes are enabled only
 * while the API connection is in the connected state. As a row slides, onChildDraw paints a
 * coloured strip and a delete icon behind it. onSwiped removes the row at once and shows a
 * Snackbar; the server delete request is sent only when that Snackbar closes by swipe, timeout or
 * a newer Snackbar, and undo puts the saved item back at its old position.
 */
package garradex.cioffi.call;

import beam.cioffiapilib.connection.TCPConnectionState;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.DeleteCallLogsRequest;
import beam.cioffiapilib.connection.ConnectionManager;

import com.google.android.material.snackbar.Snackbar;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.callLog.CallLogModel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class CallLogTouchHelper extends ItemTouchHelper.SimpleCallback {

    private final static String TAG = CallLogTouchHelper.class.getSimpleName();

    /**
     * Set by a cast in the constructor, so an adapter that does not implement
     * IRecyclerAdapterTouchHelper throws ClassCastException there.
     */
    private final IRecyclerAdapterTouchHelper mAdapter;
    private final Context context;

    /**
     * Loaded lazily by init on the first swipe frame. The xMark and intrinsic fields below carry
     * the icon geometry from the direction branch to the drawing step of onChildDraw.
     */
    private Drawable icon;
    private Drawable background;

    private int xMarkLeft;
    private int xMarkTop;
    private int xMarkRight;
    private int xMarkBottom;
    private int iconMargin;
    private int intrinsicWidth;
    private int intrinsicHeight;
    private int itemHeight;

    /**
     * Set by init, so the drawables and margin are loaded only once per helper.
     */
    private boolean initiated;

    public CallLogTouchHelper(RecyclerView.Adapter adapter, Context context) {
        // These flags do not control swiping, because getMovementFlags is overridden and decides
        // on each gesture.
        super(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        mAdapter = (IRecyclerAdapterTouchHelper)adapter;
        this.context = context;
    }

    private void init() {
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
        icon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24dp);
        iconMargin = (int) context.getResources().getDimension(R.dimen.ic_clear_margin);
        initiated = true;
    }

    /**
     * Drag flags are always 0 in getMovementFlags, so no drag reaches this method.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;// true if moved, false otherwise
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
        // The position and item are captured before removal, so the undo action and the delete
        // request still refer to the swiped entry after the list shifts.
        final int position = viewHolder.getAdapterPosition();
        final IRecyclerItem savedItem = mAdapter.getItem(position);

        LogManager.getInstance().log(Log.DEBUG, TAG, "Swiped at pos: " + position);

        final Snackbar snackbar = Snackbar.make(viewHolder.itemView, context.getString(R.string.item_action_removed), Snackbar.LENGTH_LONG);

        snackbar.setAction(context.getText(R.string.contactfavorite_snackbar_undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // Re-inserts the saved item at its old index; for example, an entry swiped at
                // position 3 comes back at 3. The dismiss then arrives as DISMISS_EVENT_ACTION,
                // which sends no delete.
                mAdapter.addItem(savedItem, position);
            }
        });

        snackbar.addCallback(new Snackbar.Callback() {
            @Override public void onDismissed(Snackbar transientBottomBar, int event) {
                // This switch only logs the dismiss reason. The delete decision follows it, and
                // its request carries a one-element id array taken from the saved item cast to
                // CallLogModel.
                switch (event) {
                    case Snackbar.Callback.DISMISS_EVENT_ACTION:
                        LogManager.getInstance().log(Log.INFO, TAG, "DISMISS_EVENT_ACTION");
                        break;
                    case Snackbar.Callback.DISMISS_EVENT_SWIPE:
                        LogManager.getInstance().log(Log.INFO, TAG, "DISMISS_EVENT_SWIPE");
                        break;
                    case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                        LogManager.getInstance().log(Log.INFO, TAG, "DISMISS_EVENT_CONSECUTIVE");
                        break;
                    case Snackbar.Callback.DISMISS_EVENT_MANUAL:
                        LogManager.getInstance().log(Log.INFO, TAG, "DISMISS_EVENT_MANUAL");
                        break;
                    case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                        LogManager.getInstance().log(Log.INFO, TAG, "DISMISS_EVENT_TIMEOUT");
                        break;
                }

                // Delete for real unless the removal was undone or dismissed manually
                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE
                        || event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT
                        || event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE)
                    APIManager.request(new DeleteCallLogsRequest(new APIRequest.header(API.DELETECALLLOGS_REQUEST, 1), new int[] { ((CallLogModel)savedItem).getId() }));

                super.onDismissed(transientBottomBar, event);
            }
        });

        snackbar.show();
        // The row is removed only from the local list here; any server delete waits for the
        // dismiss callback.
        mAdapter.removeItem(position);
    }

    /**
     * Checked whenever a gesture starts, so losing the connection disables swiping for new
     * gestures. Flags of 0 and 0 allow neither drag nor swipe.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swiping is only allowed in connection state 2
        if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED)
            return makeMovementFlags(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        else
            return makeMovementFlags(0,0);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        // Custom drawing runs only while swiping. For every other state, only the base drawing
        // runs.
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            // Resources are loaded on the first swipe frame, not in the constructor.
            if(!initiated)
                init();

            // For a swipe to the right, the strip spans from the row's left edge to dX, and the
            // icon sits iconMargin in from the left.
            if (dX > 0) {
                background.setBounds(itemView.getLeft(), itemView.getTop(),(int) dX, itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = icon.getIntrinsicWidth();
                intrinsicHeight = icon.getIntrinsicWidth();
                xMarkLeft = iconMargin;
                xMarkRight = xMarkLeft + intrinsicWidth;
            }
            else if (dX < 0) {
                // For a swipe to the left, dX is negative, so right + dX is the strip's left edge.
                // For example, right 1080 and dX -120 give a strip from 960 to 1080, with the
                // icon's right edge iconMargin inside 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = icon.getIntrinsicWidth();
                intrinsicHeight = icon.getIntrinsicWidth();
                xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                xMarkRight = itemView.getRight() - iconMargin;
            }

            // When dX is 0, neither branch ran, so the icon is skipped. Otherwise the icon is
            // centred vertically; for example, in a row 72 tall, an icon 24 tall starts 24 below
            // the top.
            if (dX != 0) {
                xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                xMarkBottom = xMarkTop + intrinsicHeight;
                icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                icon.draw(c);
            }
        }
        // The base call translates the row by dX after the strip and icon are painted, so they
        // show in the space the row uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
