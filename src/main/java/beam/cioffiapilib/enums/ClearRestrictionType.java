/*
 * String keys for restriction kinds; the fields are neither final nor private.
 */
package beam.cioffiapilib.enums;

public class ClearRestrictionType {
    public static String admin = "admin";
    public static String call = "call";
    public static String data = "data";
    public static String sms = "sms";
}
