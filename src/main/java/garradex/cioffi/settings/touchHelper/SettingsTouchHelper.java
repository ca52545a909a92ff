/*
 * Swipe-to-delete callback for a RecyclerView whose adapter implements
 * IRecyclerAdapterTouchHelper. A swipe in either direction removes the row through the adapter,
 * shows an undo snackbar that puts the same item back at the same position, and posts a
 * TouchHelperSwipeEvent on the default EventBus. While a row is being swiped, onChildDraw paints a
 * coloured strip and a delete icon in the space the row uncovers. The drawables and margin are
 * loaded on the first swipe frame and kept in fields.
 */
package garradex.cioffi.settings.touchHelper;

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

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.events.TouchHelperSwipeEvent;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class SettingsTouchHelper extends ItemTouchHelper.SimpleCallback
{
	/**
	 * Cast from the constructor's adapter, so passing an adapter that does not implement the
	 * interface fails at construction with a ClassCastException.
	 */
	private final IRecyclerAdapterTouchHelper mAdapter;
	private static final String TAG = SettingsTouchHelper.class.getSimpleName();
	private final Context context;
	private Drawable background;
	private Drawable icon;
	private int xMarkLeft;
	private int xMarkRight;
	private int xMarkTop;
	private int xMarkBottom;
	/**
	 * Stays false until init has run, so the resources are loaded at most once.
	 */
	private boolean initiated;
	private int iconMargin;
	private int intrinsicWidth;
	private int intrinsicHeight;
	private int itemHeight;

	public SettingsTouchHelper(RecyclerView.Adapter adapter, Context context)
	{
		// Zero drag directions turns dragging off; only left and right swipes are recognised.
		super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
		mAdapter = (IRecyclerAdapterTouchHelper) adapter;
		this.context = context;
	}

	private void init()
	{
		background = new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
		icon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24dp);
		iconMargin = (int)context.getResources().getDimension(R.dimen.ic_clear_margin);
		initiated = true;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
		// The position and item are read before removal because the undo action runs later and
		// needs both to re-insert the row where it was.
		final int adapterPosition = viewHolder.getAdapterPosition();
		final IRecyclerItem onSwipeItem = mAdapter.getItem(adapterPosition);

		LogManager.getInstance().log(Log.DEBUG, TAG, "Swiped at pos: " + adapterPosition);

		Snackbar.make(viewHolder.itemView, context.getString(R.string.item_action_removed), Snackbar.LENGTH_LONG)
				.setAction(context.getText(R.string.contactfavorite_snackbar_undo), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Snackbar.make(v, context.getString(R.string.item_action_restored), Snackbar.LENGTH_SHORT).show();
						mAdapter.addItem(onSwipeItem, adapterPosition);
					}
				})
				.show();

		// Removing the row is what ends the swipe animation; until then the row stays translated
		// off screen.
		mAdapter.removeItem(adapterPosition);

		EventBus.getDefault().post(new TouchHelperSwipeEvent());
	}

	@Override
	public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
	{
		// dX > 0: swiping right, dX < 0: swiping left

		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
		{
			View itemView = viewHolder.itemView;

			// Loading happens here rather than in the constructor, so no resources are read until
			// a swipe is actually drawn.
			if (!initiated)
			{
				init();
			}

			if (dX > 0)
			{
				// Right swipe: the strip runs from the row's left edge to x equal to dX, so with
				// dX 120 its right edge is at 120.
				background.setBounds(itemView.getLeft(), itemView.getTop(), ((int)dX), itemView.getBottom());
				background.draw(canvas);

				itemHeight = itemView.getBottom() - itemView.getTop();
				intrinsicWidth = icon.getIntrinsicWidth();
				intrinsicHeight = icon.getIntrinsicWidth();
				xMarkLeft = iconMargin;
				xMarkRight = iconMargin + intrinsicWidth;
			}
			else if (dX < 0)
			{
				// Left swipe: dX is negative, so right plus dX is the strip's left edge; with
				// right 1080 and dX -200 the strip covers 880 to 1080.
				background.setBounds(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
				background.draw(canvas);

				itemHeight = itemView.getBottom() - itemView.getTop();
				intrinsicWidth = icon.getIntrinsicWidth();
				intrinsicHeight = icon.getIntrinsicWidth();
				// The icon is placed iconMargin in from the row's right edge, on the side being
				// uncovered.
				xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
				xMarkRight = itemView.getRight() - iconMargin;
			}

			// At dX 0 nothing is uncovered, so the icon is not drawn.
			if (dX != 0)
			{
				// Centres the icon vertically: with top 300, item height 144 and icon height 48,
				// the icon spans 348 to 396.
				xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
				xMarkBottom = xMarkTop + intrinsicHeight;

				icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
				icon.draw(canvas);
			}
		}

		// The base implementation applies the dX and dY translation to the row, so the strip and
		// icon show in the space the row leaves.
		super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}
}
