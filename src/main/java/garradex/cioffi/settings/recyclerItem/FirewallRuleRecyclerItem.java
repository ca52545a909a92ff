package garradex.cioffi.settings.recyclerItem;

import garradex.buslogic.IRecyclerItem;
import garradex.cioffi.settings.enums.FirewallInputMode;

/**
 * Model class for the firewall inbound rules recycler.
 */
public class FirewallRuleRecyclerItem implements IRecyclerItem {

    /**
     * ipMode holds FirewallInputMode IP codes and portMode holds PORT codes; the two share numeric
     * values.
     */
    private int ipMode;                 // Ip filtering mode
    private int portMode;               // Port filtering mode

    private String ipAddress;           // Ip address for the rule
    private int protocol;               // TCP/UDP

    /**
     * portRangeFrom also holds the single port. portRangeTo only appears in text when portMode is
     * PORT_RANGE.
     */
    private int portRangeFrom;          // Port to select
    private int portRangeTo;

    /**
     * Not set by the constructor, so new items start unhighlighted.
     */
    private boolean highlighted;        // Whether the row is highlighted

    /**
     * FirewallRuleRecyclerItem constructor.
     * @param ipMode Ip filtering mode
     * @param portMode Port filtering mode
     * @param ipAddress Ip address
     * @param protocol TCP/UDP
     * @param portRangeFrom Port/Range from
     * @param portRangeTo Range to
     */
    public FirewallRuleRecyclerItem(int ipMode, int portMode, String ipAddress, int protocol,
                                    int portRangeFrom, int portRangeTo) {
        this.ipMode = ipMode;
        this.portMode = portMode;
        this.ipAddress = ipAddress;
        this.protocol = protocol;
        this.portRangeFrom = portRangeFrom;
        this.portRangeTo = portRangeTo;
    }

    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

    public int getProtocol() { return protocol; }
    public void setProtocol(int protocol) { this.protocol = protocol; }

    /**
     * Gets the item port description based on port/range mode.
     * @return Port description
     */
    public String getPortDescription() {
        // Every mode except PORT_RANGE, PORT_ALL included, shows only the start port. With 80 and
        // 90 a range gives "80:90" and other modes give "80".
        if (portMode != FirewallInputMode.PORT_RANGE)
            return String.valueOf(portRangeFrom);
        else
            return portRangeFrom + ":" + portRangeTo;
    }

    public int getPortRangeFrom() { return portRangeFrom; }
    public void setPortRangeFrom(int portRangeFrom) { this.portRangeFrom = portRangeFrom; }

    public int getPortRangeTo() { return portRangeTo; }
    public void setPortRangeTo(int portRangeTo) { this.portRangeTo = portRangeTo; }

    public int getIpMode() { return ipMode; }
    public void setIpMode(int ipMode) { this.ipMode = ipMode; }

    public int getPortMode() { return portMode; }
    public void setPortMode(int portMode) { this.portMode = portMode; }

    public void setHighlighted(boolean b) { highlighted = b; }
    public boolean isHighlighted() { return highlighted; }

}
