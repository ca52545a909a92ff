package garradex.cioffi.settings.recyclerItem;

import garradex.buslogic.IRecyclerItem;

/**
 * Model class for the port forwarding rules recycler.
 */
public class PortForwardingRuleRecyclerItem implements IRecyclerItem {

    private final String ipAddress;     // Ip address the port is forwarded to
    private final int sourcePort;       // Port to forward (entries.fromport)
    private final int destPort;         // Port on the destination host (entries.toport)

    /**
     * Not set by the constructor, so new items start unhighlighted.
     */
    private boolean highlighted;        // Whether the row is highlighted

    /**
     * PortForwardingRuleRecyclerItem constructor.
     * @param ipAddress Ip address
     * @param sourcePort Source port
     * @param destPort Destination port
     */
    public PortForwardingRuleRecyclerItem(String ipAddress, int sourcePort, int destPort) {
        this.ipAddress = ipAddress;
        this.sourcePort = sourcePort;
        this.destPort = destPort;
    }

    public String getIpAddress() { return ipAddress; }

    public int getSourcePort() { return sourcePort; }

    public int getDestPort() { return destPort; }

    public void setHighlighted(boolean b) { highlighted = b; }
    public boolean isHighlighted() { return highlighted; }

}
