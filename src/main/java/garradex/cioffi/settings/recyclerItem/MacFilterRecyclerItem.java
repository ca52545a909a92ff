package garradex.cioffi.settings.recyclerItem;

import garradex.buslogic.IRecyclerItem;

/**
 * Model class for the MAC filtering rules recycler.
 */
public class MacFilterRecyclerItem implements IRecyclerItem {

    /**
     * Kept as entered; the duplicate check compares it with equals, so case matters.
     */
    private final String macAddress;    // MAC address for the rule

    /**
     * Not set by the constructor, so new items start unhighlighted.
     */
    private boolean highlighted;        // Whether the row is highlighted

    /**
     * MacFilterRecyclerItem constructor.
     * @param macAddress MAC address
     */
    public MacFilterRecyclerItem(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() { return macAddress; }

    public void setHighlighted(boolean b) { highlighted = b; }
    public boolean isHighlighted() { return highlighted; }

}
