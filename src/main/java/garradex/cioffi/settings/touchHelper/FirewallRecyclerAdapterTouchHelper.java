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
import java.util.Locale;

import garradex.buslogic.IRecyclerAdapterTouchHelper;
import garradex.buslogic.IRecyclerItem;
import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.cioffi.settings.enums.FirewallInputMode;
import garradex.cioffi.settings.recyclerItem.FirewallRuleRecyclerItem;
import garradex.cioffi.utils.APITextHelper;

/**
 * FirewallRecyclerAdapterTouchHelper class serves as both a recycler adapter
 * for the firewall rules list and as an IRecyclerAdapterTouchHelper delegate.
 */
public class FirewallRecyclerAdapterTouchHelper
        extends RecyclerView.Adapter<FirewallRecyclerAdapterTouchHelper.FirewallViewHolder>
        implements IRecyclerAdapterTouchHelper {

    private static final String TAG = FirewallRecyclerAdapterTouchHelper.class.getSimpleName();

    private final TypedValue selectableBGAttr = new TypedValue();       // Default item background attribute value
    private final RecyclerItemSelectedListener recyclerClickListener;   // Click listener callback class
    private final int primaryColor;                                     // Primary color definition

    /**
     * Not final, because replaceData swaps it. The caller's list is held directly, so edits here
     * change that list.
     */
    private List<FirewallRuleRecyclerItem> firewallRuleRecyclerItems;   // Recycler items
    private final Context context;

    public FirewallRecyclerAdapterTouchHelper(List<FirewallRuleRecyclerItem> firewallRuleRecyclerItems,
                                              Context context,
                                              RecyclerItemSelectedListener recyclerClickListener) {
        this.firewallRuleRecyclerItems = firewallRuleRecyclerItems;
        this.context = context;
        this.recyclerClickListener = recyclerClickListener;
        // Resolved once here so onBindViewHolder can restore the theme's default background on
        // unhighlighted rows.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBGAttr, true);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimaryLight);
    }

    // region IRecyclerAdapterTouchHelper implementations
    @Override
    public void removeItem(int position) {
        // The list is changed before notifying, as RecyclerView expects the data to match when
        // notified. An out-of-range position throws.
        firewallRuleRecyclerItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void addItem(IRecyclerItem item) {
        firewallRuleRecyclerItems.add((FirewallRuleRecyclerItem)item);
        // The size is read after the add, so it is the index of the new last item.
        notifyItemInserted(firewallRuleRecyclerItems.size() - 1);
    }

    @Override
    public void addItem(IRecyclerItem item, int position) {
        firewallRuleRecyclerItems.add(position, (FirewallRuleRecyclerItem) item);
        notifyItemInserted(position);
    }
    // endregion

    /**
     * Replaces the underlying list with one from parent.
     * @param firewallRuleRecyclerItems New list
     */
    public void replaceData(List<FirewallRuleRecyclerItem> firewallRuleRecyclerItems) {
        this.firewallRuleRecyclerItems = firewallRuleRecyclerItems;
        // A full refresh is used because the new list may differ anywhere. A null list shows as
        // empty through getItemCount.
        notifyDataSetChanged();
    }

    /**
     * Gets the list item at the specified position.
     * @param position Position of the item
     * @return Item at specified position if existent, null otherwise
     */
    @Override
    public FirewallRuleRecyclerItem getItem(int position) {
        // Returns null for a null list or a position at or past the end.
        if (firewallRuleRecyclerItems != null && firewallRuleRecyclerItems.size() > position)
            return firewallRuleRecyclerItems.get(position);
        else
            return null;
    }

    /**
     * Replaces the existent item at a specified position with a new one.
     * @param position Position for replacement
     * @param item New item
     */
    public void updateItem(int position, FirewallRuleRecyclerItem item) {
        // Replaces the item in place and rebinds just that row.
        firewallRuleRecyclerItems.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Verifies whether the firewall rule already exists in the underlying list (duplicate).
     * @param firewallRuleRecyclerItem Firewall rule to validate
     * @return True if firewall rule is duplicate, false otherwise
     */
    public boolean isDuplicateRule(FirewallRuleRecyclerItem firewallRuleRecyclerItem) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Checking for duplicate entry: " + firewallRuleRecyclerItem.getIpAddress());

        for (FirewallRuleRecyclerItem item : firewallRuleRecyclerItems) {
            LogManager.getInstance().log(LogLevel.INFO, TAG, "item ip mode: " + item.getIpMode() +
                    ", ip: " + item.getIpAddress() + ", port mode: " + item.getPortMode() +
                    ", range: " + item.getPortRangeFrom() + ":" + item.getPortRangeTo() +
                    ", protocol: " + item.getProtocol());
            LogManager.getInstance().log(LogLevel.INFO, TAG, "rule ip mode: " + firewallRuleRecyclerItem.getIpMode() +
                    ", ip: " + firewallRuleRecyclerItem.getIpAddress() + ", port mode: " + firewallRuleRecyclerItem.getPortMode() +
                    ", range: " + firewallRuleRecyclerItem.getPortRangeFrom() + ":" + firewallRuleRecyclerItem.getPortRangeTo() +
                    ", protocol: " + firewallRuleRecyclerItem.getProtocol());

            // A rule is a duplicate only when every field matches, including address and range end
            // even in IP_ALL or single-port modes. The highlighted flag is ignored.
            if (item.getIpMode() == firewallRuleRecyclerItem.getIpMode() &&
                    item.getIpAddress().equals(firewallRuleRecyclerItem.getIpAddress()) &&
                    item.getPortMode() == firewallRuleRecyclerItem.getPortMode() &&
                    item.getPortRangeFrom() == firewallRuleRecyclerItem.getPortRangeFrom() &&
                    item.getPortRangeTo() == firewallRuleRecyclerItem.getPortRangeTo() &&
                    item.getProtocol() == firewallRuleRecyclerItem.getProtocol()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears all contents of the list.
     */
    public void clearList() {
        firewallRuleRecyclerItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles selection mode for all list items.
     * @param toggle true if selecting all items, false otherwise
     */
    public void toggleAll(boolean toggle) {
        // A null or empty list is left as is and nothing is notified.
        if (firewallRuleRecyclerItems != null && firewallRuleRecyclerItems.size() > 0) {
            for (FirewallRuleRecyclerItem firewallRuleRecyclerItem : firewallRuleRecyclerItems) {
                firewallRuleRecyclerItem.setHighlighted(toggle);
            }
            // One range notification rebinds every row so their backgrounds follow the new flag.
            notifyItemRangeChanged(0, firewallRuleRecyclerItems.size());
        }
    }

    /**
     * Toggles selection mode for a particular list item.
     * @param position Position of the item
     * @param toggle true if selecting items, false otherwise
     */
    public void toggleItemSelection(int position, boolean toggle) {
        // Out-of-range positions are ignored silently.
        if (firewallRuleRecyclerItems != null && firewallRuleRecyclerItems.size() > position) {
            firewallRuleRecyclerItems.get(position).setHighlighted(toggle);
            notifyItemChanged(position);
        }
    }

    // region RecyclerView.Adapter<FirewallViewHolder> implementations
    @Override
    public FirewallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_routerfirewallrule, parent, false);
        return new FirewallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FirewallViewHolder holder, int i) {
        // The index comes from RecyclerView and lies within getItemCount().
        FirewallRuleRecyclerItem firewallRuleRecyclerItem = firewallRuleRecyclerItems.get(i);

        // Set ip text based on input (ipAll mode case)
        if (firewallRuleRecyclerItem.getIpMode() == FirewallInputMode.IP_ALL)
            holder.tvFirewallIPAddress.setText(context.getString(R.string.settings_general_all).toUpperCase(Locale.ENGLISH));
        else
            holder.tvFirewallIPAddress.setText(firewallRuleRecyclerItem.getIpAddress());

        // Set port text based on input (portAll mode case)
        if (firewallRuleRecyclerItem.getPortMode() == FirewallInputMode.PORT_ALL)
            holder.tvFirewallPortSource.setText(context.getString(R.string.settings_general_all).toUpperCase(Locale.ENGLISH));
        else
            holder.tvFirewallPortSource.setText(firewallRuleRecyclerItem.getPortDescription());

        // Converts the protocol code to display text.
        holder.tvFirewallProtocol.setText(APITextHelper.getProtocolDescription(context, firewallRuleRecyclerItem.getProtocol()));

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
        if (firewallRuleRecyclerItem.isHighlighted())
            holder.getView().setBackgroundColor(primaryColor);
        else
            holder.getView().setBackgroundResource(selectableBGAttr.resourceId);
    }

    @Override
    public int getItemCount() {
        if (firewallRuleRecyclerItems != null)
            return firewallRuleRecyclerItems.size();
        else
            return 0;
    }
    // endregion

    /**
     * Firewall recycler item holder class.
     */
    public class FirewallViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvFirewallIPAddress;      // Ip address of firewall rule destination
        public final TextView tvFirewallPortSource;     // Port source value of firewall rule
        public final TextView tvFirewallProtocol;       // Protocol of firewall rule
        /**
         * The row's root view, which receives the click listeners and the highlight.
         */
        public final View parent;                       // Parent view

        public FirewallViewHolder(View firewallViewItem) {
            super(firewallViewItem);

            tvFirewallIPAddress = firewallViewItem.findViewById(R.id.tvFirewallIPAddress);
            tvFirewallPortSource = firewallViewItem.findViewById(R.id.tvFirewallPortSource);
            tvFirewallProtocol = firewallViewItem.findViewById(R.id.tvFirewallProtocol);
            parent = firewallViewItem;
        }

        /**
         * Gets the parent view of the item.
         * @return Parent in charge of handling click listener.
         */
        public View getView() { return parent; }
    }

}
