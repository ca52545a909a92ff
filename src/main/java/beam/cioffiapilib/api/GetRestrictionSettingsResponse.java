/*
 * Reply holding three separate enabled flags, for call, sms and admin, which toString prints after
 * the header.
 */
package beam.cioffiapilib.api;

public final class GetRestrictionSettingsResponse extends APIObject {

    public static class call{
        public boolean enabled;
    }

    public static class sms{
        public boolean enabled;
    }

    public static class admin{
        public boolean enabled;
    }

    public call call;
    public sms sms;
    public admin admin;

    @Override
    public String toString(){

        String res = "";

        if (header != null) {

             // The text order is sms, call, admin, not the field order; each missing part becomes
             // a single space, so all three null gives " ->    ".
             res  =  "Type: " + header.type
                     + ", version: " + header.version
                     + ", result: " + header.result
                     + " -> "
                     + (sms == null ?" " :" sms: " + sms.enabled )
                     + (call == null ?" " :" call: " + call.enabled)
                     + (admin != null ?" admin: " + admin.enabled:" ");
        }
        return res;
    }
}
