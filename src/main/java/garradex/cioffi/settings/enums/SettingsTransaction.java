/*
 * Numbers each settings transaction category with an int tag and sorts those tags into two
 * overlapping groups. isAdminTag tests a tag against a fixed set of constants, and isDeviceSetting
 * calls it first and then adds a few more tags, so every admin tag also counts as a device
 * setting. Tags are plain ints, so any int can be passed in, and one that matches no listed
 * constant yields false.
 */
package garradex.cioffi.settings.enums;

/**
 * Enumeration identifying the various settings transaction categories.
 */
public class SettingsTransaction {

    /**
     * Both checks below compare tags by plain int equality, so each constant must keep a distinct
     * value. Values run from 0 to 30, and no constant uses 18.
     */
    public static final int SETTINGS_TAG_PARENT = 0;
    public static final int SETTINGS_TAG_ADMINNETWORK = 1;
    public static final int SETTINGS_TAG_WIFI = 2;
    public static final int SETTINGS_TAG_ROUTER = 3;
    public static final int SETTINGS_TAG_STREAMINGIPSPEED = 4;
    public static final int SETTINGS_TAG_SIMPIN = 5;
    public static final int SETTINGS_TAG_RESTRICTIONS = 6;
    public static final int SETTINGS_TAG_POWER = 7;
    public static final int SETTINGS_TAG_CLEARPASSWORDS = 8;
    public static final int SETTINGS_TAG_HELP = 9;
    public static final int SETTINGS_TAG_ABOUT = 10;
    public static final int SETTINGS_TAG_ROUTER_IPCONFIGURATION = 11;
    public static final int SETTINGS_TAG_ROUTER_QOS = 12;
    public static final int SETTINGS_TAG_ROUTER_DMZ = 13;
    public static final int SETTINGS_TAG_ROUTER_PORTFORWARDING = 14;
    public static final int SETTINGS_TAG_ROUTER_MACFILTERING = 15;
    public static final int SETTINGS_TAG_ROUTER_FIREWALL_INBOUND = 16;
    public static final int SETTINGS_TAG_ADMIN = 17;
    public static final int SETTINGS_TAG_SAPA = 19;
    public static final int SETTINGS_TAG_GNSS = 20;
    public static final int SETTINGS_TAG_ROUTER_FIREWALL_OUTBOUND = 21;
    public static final int SETTINGS_TAG_AUDIBLEALERTS = 22;
    public static final int SETTINGS_TAG_SMARTDIALING = 23;
    public static final int SETTINGS_TAG_CELLULARAPN = 24;
    public static final int SETTINGS_TAG_SIMPINENABLE = 25;
    public static final int SETTINGS_TAG_SIMPINCHANGE = 26;
    public static final int SETTINGS_TAG_ADMINEMERGENCY = 27;
    public static final int SETTINGS_TAG_SATELLITEAPN = 28;
    public static final int SETTINGS_TAG_NETWORKLOSTALERT = 29;
    public static final int SETTINGS_TAG_SMARTSWITCHINGTIMEOUT = 30;

    /**
     * Checks whether the tag is a device related transaction.
     * @param tag Transaction tag
     * @return Whether the transaction is a device related transaction
     */
    public static boolean isDeviceSetting(int tag) {
        // Short-circuits on isAdminTag and then checks six more tags. For example,
        // SETTINGS_TAG_POWER (7) fails isAdminTag but matches the last clause here, so it returns
        // true. SETTINGS_TAG_HELP (9) matches neither, so it returns false.
        return isAdminTag(tag) || tag == SETTINGS_TAG_AUDIBLEALERTS ||
                tag == SETTINGS_TAG_SMARTSWITCHINGTIMEOUT || tag == SETTINGS_TAG_NETWORKLOSTALERT ||
                tag == SETTINGS_TAG_SAPA || tag == SETTINGS_TAG_GNSS || tag == SETTINGS_TAG_POWER;
    }

    /**
     * Checks whether the tag is an administrative related transaction.
     * @param tag Transaction tag
     * @return Whether the transaction is an administrative related transaction
     */
    public static boolean isAdminTag(int tag) {
        // Some tags are left out on purpose, among them SETTINGS_TAG_PARENT, HELP, ABOUT,
        // CLEARPASSWORDS, SMARTDIALING, AUDIBLEALERTS, SAPA and GNSS. For example,
        // SETTINGS_TAG_ROUTER_DMZ (13) returns true, while SETTINGS_TAG_GNSS (20) returns false.
        return tag == SETTINGS_TAG_ADMIN || tag == SETTINGS_TAG_ADMINNETWORK ||
                tag == SETTINGS_TAG_ADMINEMERGENCY || tag == SETTINGS_TAG_WIFI ||
                tag == SETTINGS_TAG_ROUTER|| tag == SETTINGS_TAG_ROUTER_IPCONFIGURATION ||
                tag == SETTINGS_TAG_ROUTER_QOS || tag == SETTINGS_TAG_ROUTER_DMZ ||
                tag == SETTINGS_TAG_ROUTER_PORTFORWARDING || tag == SETTINGS_TAG_ROUTER_MACFILTERING ||
                tag == SETTINGS_TAG_ROUTER_FIREWALL_INBOUND || tag == SETTINGS_TAG_ROUTER_FIREWALL_OUTBOUND ||
                tag == SETTINGS_TAG_STREAMINGIPSPEED || tag == SETTINGS_TAG_SIMPIN ||
                tag == SETTINGS_TAG_RESTRICTIONS || tag == SETTINGS_TAG_CELLULARAPN ||
                tag == SETTINGS_TAG_SATELLITEAPN || tag == SETTINGS_TAG_SIMPINENABLE ||
                tag == SETTINGS_TAG_SIMPINCHANGE;
    }

}
