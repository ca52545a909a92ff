/*
 * Holds a contact row's name TextView and its section-header TextView, so a recycled row can be
 * rebound without finding its views again.
 */
package garradex.cioffi.contacts;

import android.widget.TextView;

public class ContactListItemViewHolder {

    public TextView contactName = null;
    public TextView headerView = null;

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
