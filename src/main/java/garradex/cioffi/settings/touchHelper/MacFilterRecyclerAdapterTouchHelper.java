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
import garradex.cioffi.settings.recyclerItem.MacFilterRecyclerItem;

/**
 * MacFilterRecyclerAdapterTouchHelper class serves as both a recycler adapter
 * for the mac filters list and as an IRecyclerAdapterTouchHelper delegate.
 */
public class MacFilterRecyclerAdapterTouchHelper
        extends RecyclerView.Adapter<MacFilterRecyclerAdapterTouchHelper.MacViewHolder>
        implements IRecyclerAdapterTouchHelper {

    private static final String TAG = MacFilterRecyclerAdapterTouchHelper.class.getSimpleName();

    private final TypedValue selectableBGAttr = new TypedValue();               // Selectable item background attribute
    private final RecyclerItemSelectedListener recyclerClickListener;           // Clicking listener callback class
    private final int primaryColor;                                             // Primary color definition

    /**
     * Final and held by reference, so changes here show up in the caller's list and there is no
     * way to replace it.
     */
    private final List<MacFilterRecyclerItem> macFilterRecyclerItems;           // Recycler items

    public MacFilterRecyclerAdapterTouchHelper(Context context,
                                               List<MacFilterRecyclerItem> macFilterRecyclerItems,
                                               RecyclerItemSelectedListener recyclerClickListener) {
        this.macFilterRecyclerItems = macFilterRecyclerItems;
        this.recyclerClickListener = recyclerClickListener;
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBGAttr, true);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimaryLight);
    }

    // region IRecyclerAdapterTouchHelper implementations
    @Override
    public void removeItem(int position) {
        // Removed before notifying so RecyclerView sees the updated data. An out-of-range position
        // throws.
        macFilterRecyclerItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void addItem(IRecyclerItem item) {
        macFilterRecyclerItems.add((MacFilterRecyclerItem)item);
        // The count is read after the add, so it gives the new last index.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void addItem(IRecyclerItem item, int position) {
        macFilterRecyclerItems.add(position, (MacFilterRecyclerItem)item);
        notifyItemInserted(position);
    }
    // endregion

    /**
     * Gets the list item at the specified position.
     * @param position Position of the item
     * @return Item at specified position if existent, null otherwise
     */
    @Override
    public MacFilterRecyclerItem getItem(int position) {
        // Returns null for a null list or a position at or past the end.
        if (macFilterRecyclerItems != null && macFilterRecyclerItems.size() > position)
            return macFilterRecyclerItems.get(position);
        else
            return null;
    }

    /**
     * Replaces the existent item at a specified position with a new one.
     * @param position Position for replacement
     * @param item New item
     */
    public void updateItem(int position, MacFilterRecyclerItem item) {
        // Replaces the item in place and rebinds only that row.
        macFilterRecyclerItems.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Verifies whether the user has already added a mac address (duplicate).
     * @param macFilterRecyclerItem Mac filter rule to validate
     * @return True if mac filter rule is duplicate, false otherwise
     */
    public boolean isDuplicateRule(MacFilterRecyclerItem macFilterRecyclerItem) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Checking for duplicate entry: " + macFilterRecyclerItem.getMacAddress());

        for (MacFilterRecyclerItem item : macFilterRecyclerItems) {
            // Only the MAC string is compared, with exact equals, so differences in letter case or
            // separators count as different addresses.
            if (item.getMacAddress().equals(macFilterRecyclerItem.getMacAddress()))
                return true;
        }

        return false;
    }

    /**
     * Toggles selection mode for all list items.
     * @param toggle true if selecting all items, false otherwise
     */
    public void toggleAll(boolean toggle) {
        // A null or empty list is left as is without a notification.
        if (macFilterRecyclerItems != null && macFilterRecyclerItems.size() > 0) {
            for (MacFilterRecyclerItem macFilterRecyclerItem : macFilterRecyclerItems)
                macFilterRecyclerItem.setHighlighted(toggle);
            // Rebinds every row so each background follows its new flag.
            notifyItemRangeChanged(0, macFilterRecyclerItems.size());
        }
    }

    /**
     * Toggles selection mode for a particular list item.
     * @param position Position of the item
     * @param toggle true if selecting items, false otherwise
     */
    public void toggleItemSelection(int position, boolean toggle) {
        // Out-of-range positions are ignored silently.
        if (macFilterRecyclerItems != null && macFilterRecyclerItems.size() > position) {
            macFilterRecyclerItems.get(position).setHighlighted(toggle);
            notifyItemChanged(position);
        }
    }

    // region RecyclerView.Adapter<MacViewHolder> Implementations
    @Override
    public MacViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_routermacfilter, parent, false);
        return  new MacViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MacViewHolder holder, int i) {
        // The index comes from RecyclerView and lies within getItemCount().
        MacFilterRecyclerItem macFilterRecyclerItem = macFilterRecyclerItems.get(i);

        // Set mac address
        holder.tvMacAddress.setText(macFilterRecyclerItem.getMacAddress());

        // Assign click listener for selection purposes
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerClickListener != null)
                    recyclerClickListener.itemClicked(holder.getAdapterPosition());
            }
        });

        // Toggle selection
        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (recyclerClickListener != null)
                    recyclerClickListener.itemLongPressed(holder.getAdapterPosition());
                // Returning true consumes the long press so a normal click does not also fire.
                return true;
            }
        });

        // Set highlighted item selection for a particular item
        if (macFilterRecyclerItem.isHighlighted())
            holder.getView().setBackgroundColor(primaryColor);
        else
            holder.getView().setBackgroundResource(selectableBGAttr.resourceId);
    }

    @Override
    public int getItemCount() {
        if (macFilterRecyclerItems != null)
            return macFilterRecyclerItems.size();
        else
            return 0;
    }
    // endregion

    /**
     * Mac filter recycler item holder class.
     */
    public class MacViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvMacAddress;
        /**
         * The row's root view, which receives the listeners and the highlight.
         */
        public final View parent;

        public MacViewHolder(View macViewItem) {
            super(macViewItem);

            tvMacAddress = macViewItem.findViewById(R.id.tvMacAddress);
            parent = macViewItem;
        }

        /**
         * Gets the parent view of the item.
         * @return Parent in charge of handling click listener.
         */
        public View getView() { return parent; }
    }

}
