/*
 * Parcelable account details for SIP registration: user, display and auth names, password, and
 * flags for an emergency user and a default password. Both flags cross the Parcel as the strings
 * "true" or "false" rather than as ints. The constructor and writeToParcel must therefore agree on
 * encoding as well as order.
 */
package garradex.buslogic.sip;

import android.os.Parcel;
import android.os.Parcelable;

public class SIPCredentials implements Parcelable {
    private String userName;
    private String displayName;
    private String authName;
    private String password;
    private boolean emergencyUser;
    private boolean defaultPass;

    public SIPCredentials(String userName, String displayName, String authName, String password, boolean emergencyUser, boolean defaultPass) {
        this.userName = userName;
        this.displayName = displayName;
        this.authName = authName;
        this.password = password;
        this.emergencyUser = emergencyUser;
        this.defaultPass = defaultPass;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public boolean isEmergencyUser() {
        return emergencyUser;
    }

    public void setEmergencyUser(boolean emergencyUser) {
        this.emergencyUser = emergencyUser;
    }

    /**
     * Must mirror writeToParcel: four strings in the same order, then emergencyUser and defaultPass as text.
     */
    protected SIPCredentials(Parcel in) {
        this.userName = in.readString();
        this.displayName = in.readString();
        this.authName = in.readString();
        this.password = in.readString();
        // Boolean.parseBoolean ignores case and treats null or any other text as false, so a
        // missing or garbled flag reads as false instead of throwing.
        this.emergencyUser = Boolean.parseBoolean(in.readString());
        this.defaultPass = Boolean.parseBoolean(in.readString());
    }

    /**
     * SIPConfig's readValue finds this field by reflection to rebuild nested credentials, so it
     * must stay public static and named CREATOR.
     */
    public static final Creator<SIPCredentials> CREATOR = new Creator<SIPCredentials>() {
        public SIPCredentials createFromParcel(Parcel in) {
            return new SIPCredentials(in);
        }

        public SIPCredentials[] newArray(int size) {
            return new SIPCredentials[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.displayName);
        dest.writeString(this.authName);
        dest.writeString(this.password);
        // String.valueOf yields exactly "true" or "false", the text parseBoolean accepts when
        // reading.
        dest.writeString(String.valueOf(emergencyUser));
        dest.writeString(String.valueOf(defaultPass));
    }

    public boolean isDefaultPass() {
        return defaultPass;
    }

    public void setDefaultPass(boolean defaultPass) {
        this.defaultPass = defaultPass;
    }
}
