/*
 * Parcelable settings for a SIP server connection: address, port, domain and nested
 * SIPCredentials. A Parcel is read back strictly in the order it was written. writeToParcel and
 * the Parcel constructor must therefore handle the four fields in the same sequence.
 */
package garradex.buslogic.sip;

import android.os.Parcel;
import android.os.Parcelable;

public class SIPConfig implements Parcelable {
    /**
     * Key name under which a SIPConfig is stored and looked up; the writer and the reader must use
     * this same string.
     */
    public static final String SIPCONFIG_EXTRA_NAME = "sipConfig";
    private String sipServerAddress;
    private int sipServerPort;
    private String sipServerDomain;
    private SIPCredentials sipCredentials;
    
    public SIPConfig(String sipServerAddress, int sipServerPort, String sipServerDomain, SIPCredentials sipCredentials) {
        this.sipServerAddress = sipServerAddress;
        this.sipServerPort = sipServerPort;
        this.sipServerDomain = sipServerDomain;
        this.sipCredentials = sipCredentials;
    }

    public String getSipServerAddress() {
        return sipServerAddress;
    }

    public void setSipServerAddress(String sipServerAddress) {
        this.sipServerAddress = sipServerAddress;
    }

    public int getSipServerPort() {
        return sipServerPort;
    }

    public void setSipServerPort(int sipServerPort) {
        this.sipServerPort = sipServerPort;
    }

    public String getSipServerDomain() {
        return sipServerDomain;
    }

    public void setSipServerDomain(String sipServerDomain) {
        this.sipServerDomain = sipServerDomain;
    }

    public SIPCredentials getSipCredentials() {
        return sipCredentials;
    }

    public void setSipCredentials(SIPCredentials sipCredentials) {
        this.sipCredentials = sipCredentials;
    }

    /**
     * Reads in write order: address, port, domain, credentials. readValue needs the SIPCredentials
     * class loader to rebuild the nested Parcelable, and a null written by writeValue reads back
     * as null.
     */
    protected SIPConfig(Parcel in) {
        this.sipServerAddress = in.readString();
        this.sipServerPort = in.readInt();
        this.sipServerDomain = in.readString();
        this.sipCredentials = (SIPCredentials) in.readValue(SIPCredentials.class.getClassLoader());
    }

    /**
     * Parcelable requires this static field; the framework uses it to rebuild single instances and
     * typed arrays.
     */
    public static final Creator<SIPConfig> CREATOR = new Creator<SIPConfig>() {
        public SIPConfig createFromParcel(Parcel in) {
            return new SIPConfig(in);
        }

        public SIPConfig[] newArray(int size) {
            return new SIPConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags the credentials with their type, which lets readValue restore them,
     * including a null value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sipServerAddress);
        dest.writeInt(this.sipServerPort);
        dest.writeString(this.sipServerDomain);
        dest.writeValue(this.sipCredentials);
    }
}
