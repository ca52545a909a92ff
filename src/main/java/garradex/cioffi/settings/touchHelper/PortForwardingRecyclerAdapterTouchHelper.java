/*
 * Shows a caller-supplied list of port-forwarding rules, each with an IP address, a source port
 * and a destination port, in a RecyclerView, and edits that same list in place, since the
 * constructor keeps the reference it is given. Each mutating method changes the list first and
 * then sends the matching notify call, so the RecyclerView re-binds only the rows affected.
 * Highlight state lives on each item, and onBindViewHolder reads it to choose between a solid
 * colour and the theme's selectable background. Clicks and long presses go to the listener with
 * the holder's current adapter position.
 */
package garradex.cioffi.settings.touchHelper;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.settings.recyclerItem.PortForwardingRuleRecyclerItem;

public class PortForwardingRecyclerAdapterTouchHelper extends RecyclerView.Adapter<PortForwardingRecyclerAdapterTouchHelper.PortForwardingViewHolder> implements IRecyclerAdapterTouchHelper
{
	/**
	 * Filled once in the constructor; resolving with references followed leaves the drawable's id
	 * in resourceId, which is later used to restore rows that are not highlighted.
	 */
	private final TypedValue selectableBGAttr = new TypedValue();
	private final List<PortForwardingRuleRecyclerItem> portForwardingRuleRecyclerItems;
	private final RecyclerItemSelectedListener recyclerClickListener;
	/**
	 * Resolved once here so that binding a highlighted row does not look the colour up each time.
	 */
	private final int primaryColor;
	private static final String TAG = PortForwardingRecyclerAdapterTouchHelper.class.getSimpleName();

	public PortForwardingRecyclerAdapterTouchHelper(Context context, List<PortForwardingRuleRecyclerItem> portForwardingRuleRecyclerItems, RecyclerItemSelectedListener recyclerClickListener)
	{
		this.portForwardingRuleRecyclerItems = portForwardingRuleRecyclerItems;
		this.recyclerClickListener = recyclerClickListener;

		context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBGAttr, true);

		primaryColor = ContextCompat.getColor(context, R.color.colorPrimaryLight);
	}

	@Override
	public void removeItem(int position)
	{
		// The list is changed before the notification so that the rows below the removed index
		// shift up by one when the RecyclerView re-lays out.
		portForwardingRuleRecyclerItems.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public void addItem(IRecyclerItem iRecyclerItem)
	{
		portForwardingRuleRecyclerItems.add((PortForwardingRuleRecyclerItem) iRecyclerItem);
		// After the append the new item sits at size minus one, so with 3 items the list grows to
		// 4 and position 3 is reported.
		notifyItemInserted(getItemCount() - 1);
	}

	@Override
	public void addItem(IRecyclerItem iRecyclerItem, int position)
	{
		portForwardingRuleRecyclerItems.add(position, (PortForwardingRuleRecyclerItem) iRecyclerItem);
		notifyItemInserted(position);
	}

	@Override
	public PortForwardingRuleRecyclerItem getItem(int position)
	{
		// A position at or past the end returns null instead of throwing, so callers such as the
		// swipe handler get null for a row that is already gone.
		if (portForwardingRuleRecyclerItems != null && portForwardingRuleRecyclerItems.size() > position)
		{
			return portForwardingRuleRecyclerItems.get(position);
		}

		return null;
	}

	@SuppressWarnings("unused")
	public void updateItem(int position, PortForwardingRuleRecyclerItem portForwardingRuleRecyclerItems)
	{
		this.portForwardingRuleRecyclerItems.set(position, portForwardingRuleRecyclerItems);
		notifyItemChanged(position);
	}

	/**
	 * A rule counts as a duplicate only when all three fields match; the IP is compared as an
	 * exact string, so the same IP with a different destination port is not a duplicate.
	 */
	public boolean isDuplicateRule(PortForwardingRuleRecyclerItem newList)
	{
		LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Checking for duplicate entry: " + newList.getIpAddress());

		for (PortForwardingRuleRecyclerItem p : portForwardingRuleRecyclerItems)
		{
			if (p.getSourcePort() == newList.getSourcePort()
					&& p.getIpAddress().equals(newList.getIpAddress())
					&& p.getDestPort() == newList.getDestPort())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Every item's flag is set first and then one range notification re-binds all rows together;
	 * an empty list leaves the adapter untouched.
	 */
	public void toggleAll(boolean highlight)
	{
		if (portForwardingRuleRecyclerItems != null && portForwardingRuleRecyclerItems.size() > 0)
		{
			for (PortForwardingRuleRecyclerItem p : portForwardingRuleRecyclerItems)
			{
				p.setHighlighted(highlight);
			}

			notifyItemRangeChanged(0, portForwardingRuleRecyclerItems.size());
		}
	}

	public void toggleItemSelection(int position, boolean highlight)
	{
		// A position past the end is ignored rather than throwing.
		if (portForwardingRuleRecyclerItems != null && portForwardingRuleRecyclerItems.size() > position)
		{
			portForwardingRuleRecyclerItems.get(position).setHighlighted(highlight);
			notifyItemChanged(position);
		}
	}

	@Override
	public PortForwardingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listitem_routerportforwardingrule, parent, false);
		return new PortForwardingViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final PortForwardingViewHolder holder, int position)
	{
		PortForwardingRuleRecyclerItem item = portForwardingRuleRecyclerItems.get(position);

		holder.tvPortForwardIPAddress.setText(item.getIpAddress());
		holder.tvPortForwardSourcePort.setText(String.valueOf(item.getSourcePort()));
		holder.tvPortForwardDestPort.setText(String.valueOf(item.getDestPort()));

		// Listeners are set again on every bind because holders are recycled; the adapter position
		// is read when the click happens, so it stays correct after earlier rows are inserted or
		// removed.
		holder.getView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (recyclerClickListener != null)
				{
					recyclerClickListener.itemClicked(holder.getAdapterPosition());
				}
			}
		});

		holder.getView().setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (recyclerClickListener != null)
				{
					recyclerClickListener.itemLongPressed(holder.getAdapterPosition());
				}
				// Returning true consumes the long press, so the view does not go on to fire a
				// normal click as well.
				return true;
			}
		});

		// Both branches set a background because a recycled holder keeps whatever was set for its
		// previous item.
		if (item.isHighlighted())
		{
			holder.getView().setBackgroundColor(primaryColor);
		}
		else
		{
			holder.getView().setBackgroundResource(selectableBGAttr.resourceId);
		}
	}

	public class PortForwardingViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView tvPortForwardIPAddress;
		public final TextView tvPortForwardSourcePort;
		public final TextView tvPortForwardDestPort;
		public final View parent;

		public PortForwardingViewHolder(View view)
		{
			super(view);
			tvPortForwardIPAddress = view.findViewById(R.id.tvPortForwardIPAddress);
			tvPortForwardSourcePort = view.findViewById(R.id.tvPortForwardSourcePort);
			tvPortForwardDestPort = view.findViewById(R.id.tvPortForwardDestPort);
			parent = view;
		}

		public View getView()
		{
			return parent;
		}
	}

	@Override
	public int getItemCount()
	{
		// A null list is reported as having no rows.
		if (portForwardingRuleRecyclerItems != null)
		{
			return portForwardingRuleRecyclerItems.size();
		}

		return 0;
	}
}
