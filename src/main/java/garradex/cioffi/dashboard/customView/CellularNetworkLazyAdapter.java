/*
 * Turns an array of cellular network entries from a network-selection-mode response into list
 * rows. Each row shows the network name, a status icon with a matching accessibility description,
 * and a text colour. Callers swap the array with updateDataSet and mark a row with setSelection.
 * Both methods store the new state in a field and call notifyDataSetChanged, so the list rebuilds
 * its rows through getView.
 */
package garradex.cioffi.dashboard.customView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import beam.cioffiapilib.api.GetCellularNetworkSelectionModeResponse;

import garradex.cioffi.R;

public class CellularNetworkLazyAdapter extends BaseAdapter {

    private GetCellularNetworkSelectionModeResponse.network[] data;
    private final Context context;
    private LayoutInflater inflater = null;
    /**
     * Holds the row index to highlight; -1 matches no position, so no row is highlighted until
     * setSelection is called.
     */
    private int selected = -1;

    public CellularNetworkLazyAdapter(Context context, GetCellularNetworkSelectionModeResponse.network[] data) {
        this.data = data;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null array counts as an empty list, so the list never asks getView for a row while no
        // data is set.
        return (data != null)
                ? data.length
                : 0;
    }

    public Object getItem(int position) {
        // Returns null when there is no data or the position is past the end, e.g. with 3 entries
        // position 3 gives null.
        return ((data != null) && (data.length > position))
                ? data[position]
                : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses the recycled row when one is passed and inflates a new one only otherwise.
        if (convertView == null)
            vi = inflater.inflate(R.layout.listitem_cellularnetwork, null);

        TextView cellularNetwork = vi.findViewById(R.id.tvCellularNetwork);
        ImageView cellularNetworkStatus = vi.findViewById(R.id.ivCellularNetworkStatus);
        cellularNetwork.setText(data[position].name);
        cellularNetworkStatus.setImageResource(getCellularNetworkStatusResourceByStatus(data[position].status));
        cellularNetworkStatus.setContentDescription(getCellularNetworkStatusDescriptionByStatus(context, data[position].status));
        // status: 0 = allowed, 1 = current, 2 = forbidden
        if (data[position].status == 2)
            cellularNetwork.setTextColor(Color.GRAY);
        else if (data[position].status == 1)
            cellularNetwork.setTextColor(Color.BLACK);
        else
            cellularNetwork.setTextColor(Color.BLACK);

        // Both branches set the background because a recycled row keeps its old colour; without
        // the else, a reused row that was highlighted would stay highlighted.
        if (position == selected) {
            vi.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        else {
            vi.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        return vi;
    }

    private CharSequence getCellularNetworkStatusDescriptionByStatus(Context context, int status) {
        switch (status)
        {
            case 0:
                return context.getText(R.string.cellularnetwork_status_allowed);
            case 1:
                return context.getText(R.string.cellularnetwork_status_current);
            case 2:
                return context.getText(R.string.cellularnetwork_status_forbidden);
            default:
                // An unknown status gets an empty description rather than an exception.
                return "";
        }
    }

    public void updateDataSet(GetCellularNetworkSelectionModeResponse.network[] networks) {
        data = networks;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        // The index is not checked against the data length; a value outside it simply highlights
        // no row.
        selected = position;
        notifyDataSetChanged();
    }

    private int getCellularNetworkStatusResourceByStatus(int status) {
        switch (status)
        {
            case 0:
                return R.drawable.ic_add_black_24dp;
            case 1:
                return R.drawable.ic_done_black_24dp;
            case 2:
                return R.drawable.ic_close_black_24dp;
            default:
                // For an unknown status this returns 0, which is not a drawable id, so the icon
                // shows no image.
                return 0;
        }
    }

}
