/*
 * Lets the user reorder favourite contacts by dragging up or down and remove one by swiping left
 * or right in a RecyclerView. A drag step first saves the new favourite order through ContactUtils
 * using both contacts' IDs, then swaps the two rows in the adapter. A swipe removes the contact
 * from favourites, drops its row, posts a ContactFavoriteRemovedEvent and shows a Snackbar whose
 * undo action puts the contact back at its saved sort order and adapter position. During a swipe,
 * onChildDraw paints a primary-coloured strip and a star icon behind the row, loading those
 * drawables on the first swipe frame.
 */
package garradex.cioffi.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactFavoriteModel;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.ContactFavoriteRemovedEvent;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class ContactFavoriteTouchHelper extends ItemTouchHelper.SimpleCallback{

    private final static String TAG = ContactFavoriteTouchHelper.class.getSimpleName();
    private final ContactFavoriteAdapter mAdapter;
    private final Context context;

    /**
     * Loaded by init on the first swipe frame rather than in the constructor; initiated makes sure
     * the resources are read once.
     */
    private Drawable background;
    private Drawable starBorder;
    private boolean initiated;
    private int starMargin;
    /**
     * Icon geometry is recomputed on every swipe frame and read only in onChildDraw; both branches
     * fill these fields before the shared bounds step.
     */
    private int intrinsicWidth;
    private int intrinsicHeight;
    private int xMarkLeft;
    private int xMarkRight;
    private int itemHeight;

    public ContactFavoriteTouchHelper(ContactFavoriteAdapter adapter, Context context) {
        // UP|DOWN drag flags enable reordering and LEFT|RIGHT swipe flags enable removal;
        // onChildDraw handles both swipe sides.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mAdapter = adapter;
        this.context = context;
    }

    private void init(){
        background = new ColorDrawable(ContextCompat.getColor(context , R.color.colorPrimary));
        starBorder = ContextCompat.getDrawable(context, R.drawable.ic_star_border_white_24dp);
        starMargin = (int) context.getResources().getDimension(R.dimen.ic_clear_margin);
        initiated = true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The casts assume every holder in this list is a FavoriteContactViewHolder. Returning
        // true accepts the move, so a long drag arrives as a chain of one-position swaps.
        ContactUtils.updateFavoritePositionsForMove(
                ((ContactFavoriteAdapter.FavoriteContactViewHolder) source).contact.getContactId(),
                ((ContactFavoriteAdapter.FavoriteContactViewHolder) target).contact.getContactId());
        mAdapter.swapItemPositions(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag is passed to the holder; swipe and idle states go straight to
        // super, so the cast never sees the null holder that comes with the idle state.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            ContactFavoriteAdapter.FavoriteContactViewHolder vh = (ContactFavoriteAdapter.FavoriteContactViewHolder)viewHolder;
            vh.onItemStartDrag();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when any drag or swipe ends, so onItemStopDrag is called after swipes
        // too.
        super.clearView(recyclerView, viewHolder);
        ContactFavoriteAdapter.FavoriteContactViewHolder vh = (ContactFavoriteAdapter.FavoriteContactViewHolder)viewHolder;
        vh.onItemStopDrag();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Position, model and contact are captured before removal so the undo listener can restore
        // them after the row is gone.
        int position = viewHolder.getAdapterPosition();
        final ContactFavoriteModel savedItem = mAdapter.getItem(position);

        LogManager.getInstance().log(Log.DEBUG, TAG, "Swiped at pos: " + position);

        final Contact contact = ((ContactFavoriteAdapter.FavoriteContactViewHolder) viewHolder).contact;

        Snackbar.make(viewHolder.itemView, context.getText(R.string.contactfavorite_snackbar_remove_favorite), Snackbar.LENGTH_LONG)
                .setAction(context.getText(R.string.contactfavorite_snackbar_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Add things back to the adapter
                        Snackbar.make(v, context.getText(R.string.contactfavorite_snackbar_favorite_restored),
                                Snackbar.LENGTH_SHORT).show();

                        // Undo re-adds the contact with its saved sort order, reinserts the saved
                        // model at the captured position and posts the same event so listeners
                        // refresh again.
                        ContactUtils.addContactToFavorites(contact.getContactId(), savedItem.getSortOrder(), false);
                        mAdapter.addItem(savedItem, position);
                        EventBus.getDefault().post(new ContactFavoriteRemovedEvent());
                    }
                }).show();

        // The removal takes effect at once rather than when the Snackbar closes; undo is the only
        // way back.
        ContactUtils.removeContactFromFavorites(contact.getContactId(), false);
        mAdapter.removeItem(position);
        EventBus.getDefault().post(new ContactFavoriteRemovedEvent());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes get custom drawing; drag frames go straight to super.
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;

            if(!initiated){
                init();
            }

            // Right swipe: the strip runs from the item's left edge to x = dX, e.g. dX 120 gives
            // 0..120 when left is 0, and the star sits starMargin in from the left.
            if(dX > 0) {
                background.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = starBorder.getIntrinsicWidth();
                intrinsicHeight = starBorder.getIntrinsicWidth();

                xMarkLeft = starMargin;
                xMarkRight = xMarkLeft + intrinsicWidth;

            } else {

                // Left swipe, or dX of 0: the strip runs from right + dX to right, e.g. right 1080
                // and dX -200 give 880..1080, and the star sits starMargin in from the right edge.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                itemHeight = itemView.getBottom() - itemView.getTop();
                intrinsicWidth = starBorder.getIntrinsicWidth();
                intrinsicHeight = starBorder.getIntrinsicWidth();

                xMarkLeft = itemView.getRight() - starMargin - intrinsicWidth;
                xMarkRight = itemView.getRight() - starMargin;
            }

            // Centres the icon vertically, e.g. top 300, height 168 and icon 72 give 300 + 48 =
            // 348 to 420.
            int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int xMarkBottom = xMarkTop + intrinsicHeight;
            starBorder.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
            starBorder.draw(c);
        }
        // super runs after the background is painted, so the translated item view is drawn over
        // it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
