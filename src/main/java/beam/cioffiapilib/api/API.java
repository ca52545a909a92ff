/*
 * Defines int message codes, named as requests, responses and notifications, plus the framing
 * constants for the 8-char header that APIDataCallback reads: identifier, body size, flags and
 * CRC. Every value is written out, so declaration order never sets a code. Many groups put a
 * response at its request value plus one, but not every group does, so pair codes by name and
 * value together. All members are static, and the class keeps no state.
 */
package beam.cioffiapilib.api;

/**
 * Every member is static, so callers read the codes as API.NAME without creating an instance.
 */
public class API {

    //REQUEST & RESPONSE here
    public static final int GETVERSION_REQUEST = 1;
    public static final int GETVERSION_RESPONSE = 2;
    public static final int ALERT_NOTIFICATION = 3;

    //Network Information
    public static final int SETNETWORKSELECTIONMODE_REQUEST = 4;
    public static final int GETNETWORKSELECTIONMODE_REQUEST = 5;
    public static final int SETNETWORKSELECTIONMODE_RESPONSE = 6;
    public static final int GETNETWORKSELECTIONMODE_RESPONSE = 7;
    /**
     * The restriction codes run as request n and response n+1, as 8/9, 10/11 and 12/13.
     */
    public static final int GETACCESSRESTRICTIONS_REQUEST = 8;
    public static final int GETACCESSRESTRICTIONS_RESPONSE = 9;
    public static final int UNLOCKRESTRICTION_REQUEST = 10;
    public static final int UNLOCKRESTRICTION_RESPONSE = 11;
    public static final int CLEARRESTRICTIONPASSWORD_REQUEST = 12;
    public static final int CLEARRESTRICTIONPASSWORD_RESPONSE = 13;
    /**
     * Registration status, signal strength and provider name each take a run of three (request,
     * response, notification), as 14/15/16, 17/18/19 and 20/21/22.
     */
    public static final int GETNETWORKREGISTRATIONSTATUS_REQUEST = 14;
    public static final int GETNETWORKREGISTRATIONSTATUS_RESPONSE = 15;
    public static final int NETWORKREGISTRATIONSTATUS_NOTIFICATION = 16;
    public static final int GETNETWORKSIGNALSTRENGTH_REQUEST = 17;
    public static final int GETNETWORKSIGNALSTRENGTH_RESPONSE = 18;
    public static final int NETWORKSIGNALSTRENGTH_NOTIFICATION = 19;
    public static final int GETSERVICEPROVIDERNAME_REQUEST = 20;
    public static final int GETSERVICEPROVIDERNAME_RESPONSE = 21;
    public static final int GETSERVICEPROVIDERNAME_NOTIFICATION = 22;

    //Power Management
    public static final int GETBATTERYSTATUS_REQUEST = 23;
    public static final int GETBATTERYSTATUS_RESPONSE = 24;
    public static final int BATTERYSTATUSCHANGED_NOTIFICATION = 25;
    /**
     * The satellite service mode puts GET at 26/27 and SET at 28/29, and both share the
     * notification at 30.
     */
    public static final int GETSATELLITESERVICEMODE_REQUEST = 26;
    public static final int GETSATELLITESERVICEMODE_RESPONSE = 27;
    public static final int SETSATELLITESERVICEMODE_REQUEST = 28;
    public static final int SETSATELLITESERVICEMODE_RESPONSE = 29;
    public static final int SATELLITESERVICEMODE_NOTIFICATION = 30;
    /**
     * The values jump from 30 to 35, so no constant in this class uses 31 to 34.
     */
    public static final int SETSATELLITESTREAMINGIPSPEEDSETTING_REQUEST = 35;
    public static final int SETSATELLITESTREAMINGIPSPEEDSETTING_RESPONSE = 36;


    //Cellular Interface Mode
    public static final int SETBROADBANDDATASTATE_REQUEST = 37;
    public static final int SETBROADBANDDATASTATE_RESPONSE = 38;
    public static final int GETBROADBANDDATASTATE_REQUEST = 39;
    public static final int GETBROADBANDDATASTATE_RESPONSE = 40;
    public static final int GETBROADBANDDATASTATE_NOTIFICATION = 41;
    /**
     * The GET counterpart of the speed setting at 35/36 sits here at 42/43, under another heading;
     * the headings are only comments and have no effect on values.
     */
    public static final int GETSATELLITESTREAMINGIPSPEEDSETTING_REQUEST = 42;
    public static final int GETSATELLITESTREAMINGIPSPEEDSETTING_RESPONSE = 43;
    /**
     * Cellular data state is a read-only triple, 44 to 46, with no SET code.
     */
    public static final int GETCELLULARDATASTATE_REQUEST = 44;
    public static final int GETCELLULARDATASTATE_RESPONSE = 45;
    public static final int GETCELLULARDATASTATE_NOTIFICATION = 46;
    /**
     * The two SAPA settings continue SET then GET from 47 to 55, and only the manual state carries
     * a notification.
     */
    public static final int SETAUTOMATICSAPAACTIVATION_REQUEST = 47;
    public static final int SETAUTOMATICSAPAACTIVATION_RESPONSE = 48;
    public static final int GETAUTOMATICSAPAACTIVATION_REQUEST = 49;
    public static final int GETAUTOMATICSAPAACTIVATION_RESPONSE = 50;
    public static final int SETMANUALSAPASTATE_REQUEST = 51;
    public static final int SETMANUALSAPASTATE_RESPONSE = 52;
    public static final int GETMANUALSAPASTATE_REQUEST = 53;
    public static final int GETMANUALSAPASTATE_RESPONSE = 54;
    public static final int GETMANUALSAPASTATE_NOTIFICATION = 55;

    //Sat Net Settings
    public static final int SETWIFISETTINGS_REQUEST = 56;
    public static final int SETWIFISETTINGS_RESPONSE = 57;
    public static final int GETWIFISETTINGS_REQUEST = 58;
    public static final int GETWIFISETTINGS_RESPONSE = 59;
    public static final int GETSYSTEMTEMPERATURES_REQUEST = 60;
    public static final int GETSYSTEMTEMPERATURES_RESPONSE = 61;
    public static final int GETSYSTEMTEMPERATURES_NOTIFICATION = 62;

    /**
     * From 63 up to 158, each value is used exactly once with no gaps, so any code in that range
     * already belongs to a constant below.
     */
    public static final int SENDMESSAGE_REQUEST = 63;
    public static final int SENDMESSAGE_RESPONSE = 64;
    public static final int GETMESSAGE_REQUEST = 65;
    public static final int GETMESSAGE_RESPONSE = 66;
    public static final int GETFULLMESSAGELIST_REQUEST = 67;
    public static final int GETFULLMESSAGELIST_RESPONSE = 68;
    public static final int DELETEMESSAGE_REQUEST = 69;
    public static final int DELETEMESSAGE_RESPONSE = 70;
    public static final int MARKMESSAGEREAD_REQUEST = 71;
    public static final int MARKMESSAGEREAD_RESPONSE = 72;
    /**
     * The message block ends with two notifications in a row, 73 and 74, and neither follows a
     * single request.
     */
    public static final int NEWMESSAGE_NOTIFICATION = 73;
    public static final int MESSAGESTATUSCHANGED_NOTIFICATION = 74;
    public static final int SETLOGLEVEL_REQUEST = 75;
    public static final int SETLOGLEVEL_RESPONSE = 76;
    public static final int GETLOGLEVEL_REQUEST = 77;
    public static final int GETLOGLEVEL_RESPONSE = 78;
    public static final int LOGLEVELCHANGED_NOTIFICATION = 79;
    public static final int GETPOSTRESULTS_REQUEST = 80;
    public static final int GETPOSTRESULTS_RESPONSE = 81;
    public static final int GETRUNTIMETESTREPORT_REQUEST = 82;
    public static final int GETRUNTIMETESTREPORT_RESPONSE = 83;
    public static final int RUNTIMETESTREPORTCHANGED_NOTIFICATION = 84;
    public static final int GETWIFICLIENTS_REQUEST = 85;
    public static final int GETWIFICLIENTS_RESPONSE = 86;
    public static final int WIFICLIENTS_NOTIFICATION = 87;
    public static final int SETRESTRICTIONSETTINGS_REQUEST = 88;
    public static final int SETRESTRICTIONSETTINGS_RESPONSE = 89;
    public static final int RESTRICTIONCHANGED_NOTIFICATION = 90;
    public static final int GETRESTRICTIONSETTINGS_REQUEST = 91;
    public static final int GETRESTRICTIONSETTINGS_RESPONSE = 92;
    public static final int SETEMERGENCYNUMBERSETTING_REQUEST = 93;
    public static final int SETEMERGENCYNUMBERSETTING_RESPONSE = 94;
    public static final int EMERGENCYNUMBERSETTINGCHANGED_NOTIFICATION = 95;
    public static final int GETEMERGENCYNUMBERSETTING_REQUEST = 96;
    public static final int GETEMERGENCYNUMBERSETTING_RESPONSE = 97;
    /**
     * Call log codes 98 to 103 cover get, delete and delete-all, each as request n and response
     * n+1.
     */
    public static final int GETCALLLOGS_REQUEST = 98;
    public static final int GETCALLLOGS_RESPONSE = 99;
    public static final int DELETECALLLOGS_REQUEST = 100;
    public static final int DELETECALLLOGS_RESPONSE = 101;
    public static final int DELETEALLCALLLOGS_REQUEST = 102;
    public static final int DELETEALLCALLLOGS_RESPONSE = 103;
    public static final int GETMISSEDCALLCOUNT_REQUEST = 104;
    public static final int GETMISSEDCALLCOUNT_RESPONSE = 105;
    public static final int MISSEDCALLCOUNT_NOTIFICATION = 106;
    public static final int CLEARMISSEDCALLCOUNT_REQUEST = 107;
    public static final int CLEARMISSEDCALLCOUNT_RESPONSE = 108;
    /**
     * Outbound firewall, IP config, inbound firewall, MAC filter, QoS, port forwarding and DMZ
     * settings each take a block of four from 109 to 136, always SET request, SET response, GET
     * request, GET response.
     */
    public static final int SETOUTBOUNDFIREWALLSETTINGS_REQUEST = 109;
    public static final int SETOUTBOUNDFIREWALLSETTINGS_RESPONSE = 110;
    public static final int GETOUTBOUNDFIREWALLSETTINGS_REQUEST = 111;
    public static final int GETOUTBOUNDFIREWALLSETTINGS_RESPONSE = 112;
    public static final int SETIPCONFIGSETTINGS_REQUEST = 113;
    public static final int SETIPCONFIGSETTINGS_RESPONSE = 114;
    public static final int GETIPCONFIGSETTINGS_REQUEST = 115;
    public static final int GETIPCONFIGSETTINGS_RESPONSE = 116;
    public static final int SETINBOUNDFIREWALLSETTINGS_REQUEST = 117;
    public static final int SETINBOUNDFIREWALLSETTINGS_RESPONSE = 118;
    public static final int GETINBOUNDFIREWALLSETTINGS_REQUEST = 119;
    public static final int GETINBOUNDFIREWALLSETTINGS_RESPONSE = 120;
    public static final int SETMACFILTERSETTINGS_REQUEST = 121;
    public static final int SETMACFILTERSSETTINGS_RESPONSE = 122;
    public static final int GETMACFILTERSSETTINGS_REQUEST = 123;
    public static final int GETMACFILTERSSETTINGS_RESPONSE = 124;
    public static final int SETQOSSETTINGS_REQUEST = 125;
    public static final int SETQOSSETTINGS_RESPONSE = 126;
    public static final int GETQOSSETTINGS_REQUEST = 127;
    public static final int GETQOSSETTINGS_RESPONSE = 128;
    public static final int SETPORTFORWARDINGSETTINGS_REQUEST = 129;
    public static final int SETPORTFORWARDINGSETTINGS_RESPONSE = 130;
    public static final int GETPORTFORWARDINGSETTINGS_REQUEST = 131;
    public static final int GETPORTFORWARDINGSETTINGS_RESPONSE = 132;
    public static final int SETDMZSETTINGS_REQUEST = 133;
    public static final int SETDMZSETTINGS_RESPONSE = 134;
    public static final int GETDMZSSETTINGS_REQUEST = 135;
    public static final int GETDMZSSETTINGS_RESPONSE = 136;
    public static final int GETHARDWAREINFO_REQUEST = 137;
    public static final int GETHARDWAREINFO_RESPONSE = 138;
    public static final int GETCALLSTATUS_REQUEST = 139;
    public static final int GETCALLSTATUS_RESPONSE = 140;
    public static final int CALLSTATUSCHANGED_NOTIFICATION = 141;
    /**
     * GNSS pairs a GET at 142/143 with a REGISTER at 144/145, and the notification at 146 follows
     * both.
     */
    public static final int GETGNSSINFO_REQUEST = 142;
    public static final int GETGNSSINFO_RESPONSE = 143;
    public static final int REGISTERGNSSINFO_REQUEST = 144;
    public static final int REGISTERGNSSINFO_RESPONSE = 145;
    public static final int GNSSINFO_NOTIFICATION = 146;
    /**
     * SIM status spans 147 to 153, with the modify-PIN and unlock pairs placed between the status
     * response and its notification.
     */
    public static final int GETSIMSTATUS_REQUEST = 147;
    public static final int GETSIMSTATUS_RESPONSE = 148;
    public static final int MODIFYSIMPIN_REQUEST = 149;
    public static final int MODIFYSIMPIN_RESPONSE = 150;
    public static final int UNLOCKSIM_REQUEST = 151;
    public static final int UNLOCKSIM_RESPONSE = 152;
    public static final int SIMSTATUSCHANGED_NOTIFICATION = 153;
    public static final int SETDATASERVICE_REQUEST = 154;
    public static final int SETDATASERVICE_RESPONSE = 155;
    public static final int GETDATASERVICE_REQUEST = 156;
    public static final int GETDATASERVICE_RESPONSE = 157;
    public static final int DATASERVICECHANGED_NOTIFICATION = 158;

    //New Commands/Responses
    public static final int GETAUDIBLEALERTSETTING_REQUEST = 163;
    public static final int GETAUDIBLEALERTSETTING_RESPONSE = 164;
    public static final int SETAUDIBLEALERTSETTING_REQUEST = 161;
    public static final int SETAUDIBLEALERTSETTING_RESPONSE = 162;


    public static final int SETCELLULARROAMINGSETTING_REQUEST = 165;
    public static final int SETCELLULARROAMINGSETTING_RESPONSE = 166;
    public static final int GETCELLULARROAMINGSETTING_REQUEST = 167;
    public static final int GETCELLULARROAMINGSETTING_RESPONSE = 168;
    public static final int NETWORKSELECTIONMODECHANGED_NOTIFICATION = 169;

    public static final int SETCELLULARAPNSETTING_REQUEST = 170;
    public static final int SETCELLULARAPNSETTING_RESPONSE = 171;
    public static final int GETCELLULARAPNSETTING_REQUEST = 172;
    public static final int GETCELLULARAPNSETTING_RESPONSE = 173;

    /**
     * Restart and power-down are plain request/response pairs, 174/175 and 176/177, with no
     * notification.
     */
    public static final int RESTART_REQUEST = 174;
    public static final int RESTART_RESPONSE = 175;

    public static final int POWERDOWN_REQUEST = 176;
    public static final int POWERDOWN_RESPONSE = 177;

    public static final int GETDATAUSAGE_REQUEST = 178;
    public static final int GETDATAUSAGE_RESPONSE = 179;

    /**
     * Data usage ends at 179, so 180 and 181 are unused, and the unread count triple starts at
     * 182.
     */
    public static final int GETUNREADMESSAGECOUNT_REQUEST = 182;
    public static final int GETUNREADMESSAGECOUNT_RESPONSE = 183;
    public static final int UNREADMESSAGECOUNTCHANGED_NOTIFICATION = 184;

    /**
     * Cellular network selection mode and GPS preferred settings fill 185 to 192: GET before SET
     * for the first, SET before GET for the second.
     */
    public static final int GETCELLULARNETWORKSELECTIONMODE_REQUEST = 185;
    public static final int GETCELLULARNETWORKSELECTIONMODE_RESPONSE = 186;
    public static final int SETCELLULARNETWORKSELECTIONMODE_REQUEST = 187;
    public static final int SETCELLULARNETWORKSELECTIONMODE_RESPONSE = 188;
    public static final int SETGPSPREFERREDSETTINGS_REQUEST = 189;
    public static final int SETGPSPREFERREDSETTINGS_RESPONSE = 190;
    public static final int GETGPSPREFERREDSETTINGS_REQUEST = 191;
    public static final int GETGPSPREFERREDSETTINGS_RESPONSE = 192;

    /**
     * After the log pair at 193/194, the values 195 and 196 are unused.
     */
    public static final int GETLOG_REQUEST = 193;
    public static final int GETLOG_RESPONSE = 194;

    /**
     * These two notifications have no request and are declared out of numeric order, 198 before
     * 197.
     */
    public static final int ADMINPASSWORDCHANGED_NOTIFICATION = 198;
    public static final int MISSEDCALL_NOTIFICATION = 197;

    /**
     * The satellite APN codes take 199 to 202, and the smart switching timeout that follows puts
     * GET at 203/204 and SET at 205/206.
     */
    public static final int SETSATELLITEAPNSETTING_REQUEST = 199;
    public static final int SETSATELLITEAPNSETTING_RESPONSE = 200;
    public static final int GETSATELLITEAPNSETTING_REQUEST = 201;
    public static final int GETSATELLITEAPNSETTING_RESPONSE = 202;

    public static final int GETSMARTSWITCHINGTIMEOUT_REQUEST = 203;
    public static final int GETSMARTSWITCHINGTIMEOUT_RESPONSE = 204;

    public static final int SETSMARTSWITCHINGTIMEOUT_REQUEST = 205;
    public static final int SETSMARTSWITCHINGTIMEOUT_RESPONSE = 206;

    /**
     * Network lost alert is SET at 207/208, then GET at 209/210.
     */
    public static final int SETNETWORKLOSTALERT_REQUEST = 207;
    public static final int SETNETWORKLOSTALERT_RESPONSE = 208;
    public static final int GETNETWORKLOSTALERT_REQUEST = 209;
    public static final int GETNETWORKLOSTALERT_RESPONSE = 210;

    /**
     * Delete-by-number and mark-read-by-number are triples, 211 to 213 and 214 to 216.
     */
    public static final int DELETEMESSAGEBYNUMBER_REQUEST = 211;
    public static final int DELETEMESSAGEBYNUMBER_RESPONSE = 212;
    public static final int DELETEMESSAGEBYNUMBER_NOTIFICATION = 213;
    public static final int MARKREADMESSAGEBYNUMBER_REQUEST = 214;
    public static final int MARKREADMESSAGEBYNUMBER_RESPONSE = 215;
    public static final int MARKREADMESSAGEBYNUMBER_NOTIFICATION = 216;

    /**
     * 218 is the highest code here; the unused values below it are 31 to 34, 159, 160, 180, 181,
     * 195 and 196.
     */
    public static final int RESETMODEM_REQUEST = 217;
    public static final int RESETMODEM_RESPONSE = 218;



    /**
     * Each header field is two chars; because APIDataCallback decodes with ISO-8859-1, one char is
     * one byte, so this is also a byte count.
     */
    public static final int API_CHARLENGTH = 2;
    //Identifier and body size (4), flags, CRC
    public static final int HEADER_LENGTH = 4 + API_CHARLENGTH + API_CHARLENGTH;
    /**
     * Two chars of value 0xA5; APIDataCallback finds the start of a frame by searching incoming
     * text for this pair with indexOf.
     */
    public static final String HEADER_IDENT_CHARS = new String(new char[] { 0x00A5, 0x00A5 });
    /**
     * Two chars of value 0, built through a StringBuilder and exposed as a CharSequence.
     */
    public static final CharSequence HEADER_FLAGS_DEFAULT = new StringBuilder().append((char) 0x00).append((char) 0x00);
    /**
     * Builds a new API_CHARLENGTH-sized array on each call and writes indexes 0 and 1 to zero, so
     * every caller gets its own array; the two writes need API_CHARLENGTH to be at least 2.
     */
    public static byte[] getDefaultCRCHeader() {
        byte[] header = new byte[API_CHARLENGTH];
        header[0] = 0x00;
        header[1] = 0x00;
        return header;
    }

}
