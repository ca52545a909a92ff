package garradex.buslogic.contact;

/**
 * One phone number of a contact with its type label (for example "Mobile").
 */
public class ContactPhoneNumber {
    private String phoneNumber;
    private String phoneType;

    public ContactPhoneNumber(String phoneNumber, String phoneType) {
        this.phoneNumber = phoneNumber;
        this.phoneType = phoneType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }
}
