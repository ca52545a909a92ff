package garradex.cioffi.contacts;

import android.widget.TextView;

/**
 * Simple class to use the holder pattern on our contact list items
 */
public class ContactItemViewHolder {
    /**
     * Holds one row's name and header views; both stay null until their setters are called.
     */
    private TextView contactName;
    private TextView headerView;

    public TextView getContactName() {
        return contactName;
    }

    public void setContactName(TextView contactName) {
        this.contactName = contactName;
    }

    public TextView getHeaderView() {
        return headerView;
    }

    public void setHeaderView(TextView headerView) {
        this.headerView = headerView;
    }
}
