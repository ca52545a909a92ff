/*
 * Reply holding wifi settings, made of an ssid, a password, a channel number and an auth flag, all
 * written into the text form.
 */
package beam.cioffiapilib.api;

public final class GetWifiSettingsResponse extends APIObject {

    public static class wifi{
       public String ssid;
       public String password;
       public int channel;
       public boolean auth;
    }

    public wifi wifi;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {
            // Fields print in the order ssid, channel, auth, password; a null password becomes
            // empty, while a null ssid prints as "null".
            res  = "Type: " + header.type
                 + ", version: " + header.version
                 + ", result: " + header.result
                 + " -> wifi: "  + (wifi !=null ?
                                     ", ssid: " + wifi.ssid
                                     + ", channel: " + wifi.channel
                                     + ", auth: " + wifi.auth
                                     + ", password: " + (wifi.password != null? wifi.password:""):"");
        }
        return res;
    }
}
