/*
 * Compound view that inflates a usage layout into itself and shows up to three rows: satellite
 * standard data, cellular data and satellite streaming time. XML attributes read in the
 * constructor decide which rows are visible, and each defaults to hidden. The setters can change
 * this later and trigger a new layout. updateDataUsage takes a data-usage response and writes each
 * figure in a readable unit. Byte totals step through 1024-based units and show two decimals.
 * Streaming time is shown in whole seconds, minutes or hours.
 */
package garradex.cioffi.dashboard.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beam.cioffiapilib.api.GetDataUsageResponse;

import java.util.Locale;

import garradex.cioffi.R;

public class DataUsagePanel extends LinearLayout {

    private TextView                tvSatelliteStandardData;
    private TextView                tvCellularData;
    private TextView                tvSatelliteStreamingData;
    private LinearLayout            llSatelliteStandardDataUsage;
    private LinearLayout            llCellularDataUsage;
    private LinearLayout            llSatelliteStreamingDataUsage;
    private boolean                 showSatelliteStandardData;
    private boolean                 showCellularData;
    private boolean                 showSatelliteStreamingData;

    public DataUsagePanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Resolves the panel's custom attributes from the XML tag and the theme; with no default
        // style, any attribute left unset falls back to false below.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DataUsagePanel,
                0, 0);
        try {
            showCellularData = a.getBoolean(R.styleable.DataUsagePanel_showCellularData, false);
            showSatelliteStandardData = a.getBoolean(R.styleable.DataUsagePanel_showSatelliteStandardData, false);
            showSatelliteStreamingData = a.getBoolean(R.styleable.DataUsagePanel_showSatelliteStreamingData, false);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        // Passing this as root attaches the inflated layout as children of this LinearLayout, so
        // the lookups below find its views.
        View content = inflate(context, R.layout.customview_datausage, this);
        tvCellularData = content.findViewById(R.id.tvCellularData);
        tvSatelliteStandardData = content.findViewById(R.id.tvSatelliteStandardData);
        tvSatelliteStreamingData = content.findViewById(R.id.tvSatelliteStreamingData);
        llCellularDataUsage = content.findViewById(R.id.llCellularDataUsage);
        llSatelliteStandardDataUsage = content.findViewById(R.id.llSatelliteStandardDataUsage);
        llSatelliteStreamingDataUsage = content.findViewById(R.id.llSatelliteStreamingDataUsage);
        // GONE removes a row from the layout entirely instead of leaving an empty gap as INVISIBLE
        // would.
        llCellularDataUsage.setVisibility(showCellularData ? VISIBLE : GONE);
        llSatelliteStandardDataUsage.setVisibility(showSatelliteStandardData ? VISIBLE : GONE);
        llSatelliteStreamingDataUsage.setVisibility(showSatelliteStreamingData ? VISIBLE : GONE);
    }

    public boolean isShowCellularData() {
        return showCellularData;
    }

    public boolean isShowSatelliteStandardData() {
        return showSatelliteStandardData;
    }

    public boolean isShowSatelliteStreamingData() {
        return showSatelliteStreamingData;
    }

    public void setShowCellularData(boolean showCellularData) {
        this.showCellularData = showCellularData;
        llCellularDataUsage.setVisibility(showCellularData ? VISIBLE : GONE);
        // Changing visibility alters the row's space, so the view is both redrawn and measured
        // again.
        invalidate();
        requestLayout();
    }

    public void setShowSatelliteStandardData(boolean showSatelliteStandardData) {
        this.showSatelliteStandardData = showSatelliteStandardData;
        llSatelliteStandardDataUsage.setVisibility(showSatelliteStandardData ? VISIBLE : GONE);
        invalidate();
        requestLayout();
    }

    public void setShowSatelliteStreamingData(boolean showSatelliteStreamingData) {
        this.showSatelliteStreamingData = showSatelliteStreamingData;
        llSatelliteStreamingDataUsage.setVisibility(showSatelliteStreamingData ? VISIBLE : GONE);
        invalidate();
        requestLayout();
    }

    public void updateDataUsage(Context context, GetDataUsageResponse dataUsage) {
        // Every unit label is read from resources through the context, so without one the texts
        // are left unchanged.
        if (context == null)
            return;

        if (tvSatelliteStandardData != null) {
            // Received and sent bytes are summed as a double. The thresholds are tested from the
            // largest down, so the largest unit that fits wins. Example: 1,572,864 bytes is at
            // least 1,048,576, so it is divided by 1024 twice to give 1.5 and shown as "1.50 "
            // plus the megabyte label. Totals under 1024 stay in bytes, e.g. "512.00 ".
            double satelliteStandardDataUsage = dataUsage.data_usage.satellite_standard_data_rx + dataUsage.data_usage.satellite_standard_data_tx;
            String unitName = context.getString(R.string.datausage_unit_byte);
            if (satelliteStandardDataUsage >= (1024d * 1024d * 1024d)) {
                satelliteStandardDataUsage = satelliteStandardDataUsage / 1024d / 1024d / 1024d;
                unitName = context.getString(R.string.datausage_unit_gigabyte);
            } else if (satelliteStandardDataUsage >= (1024d * 1024d)) {
                satelliteStandardDataUsage = satelliteStandardDataUsage / 1024d / 1024d;
                unitName = context.getString(R.string.datausage_unit_megabyte);
            } else if (satelliteStandardDataUsage >= 1024d) {
                satelliteStandardDataUsage = satelliteStandardDataUsage / 1024d;
                unitName = context.getString(R.string.datausage_unit_kilobyte);
            }
            // The default locale sets the decimal separator, so some locales show a comma, e.g.
            // "1,50".
            String satelliteStandardDataUsageText = String.format(Locale.getDefault(), "%.2f ", satelliteStandardDataUsage) + unitName;
            tvSatelliteStandardData.setText(satelliteStandardDataUsageText);
        }

        if (tvCellularData != null) {
            // Uses the same 1024-based scaling and two-decimal format as the satellite standard
            // figure, applied to cellular received plus sent bytes.
            double cellularDataUsage = dataUsage.data_usage.cellular_data_rx + dataUsage.data_usage.cellular_data_tx;
            String unitName = context.getString(R.string.datausage_unit_byte);
            if (cellularDataUsage >= (1024d * 1024d * 1024d)) {
                cellularDataUsage = cellularDataUsage / 1024d / 1024d / 1024d;
                unitName = context.getString(R.string.datausage_unit_gigabyte);
            } else if (cellularDataUsage >= (1024d * 1024d)) {
                cellularDataUsage = cellularDataUsage / 1024d / 1024d;
                unitName = context.getString(R.string.datausage_unit_megabyte);
            } else if (cellularDataUsage >= 1024d) {
                cellularDataUsage = cellularDataUsage / 1024d;
                unitName = context.getString(R.string.datausage_unit_kilobyte);
            }
            String cellularDataUsageText = String.format(Locale.getDefault(), "%.2f ", cellularDataUsage) + unitName;
            tvCellularData.setText(cellularDataUsageText);
        }

        if (tvSatelliteStreamingData != null) {
            // Integer division truncates the value. Example: 7,500 seconds is at least 3,600, so
            // 7500/60 = 125 and 125/60 = 2, shown in hours. 150 seconds becomes 2 minutes, and 59
            // stays as 59 seconds.
            long satelliteStreamingData = dataUsage.data_usage.satellite_streaming_time;
            String unitName = context.getString(R.string.datausage_unit_seconds);
            if (satelliteStreamingData >= 60 * 60) {
                satelliteStreamingData = satelliteStreamingData / 60 / 60;
                unitName = context.getString(R.string.datausage_unit_hours);
            } else if (satelliteStreamingData >= 60) {
                satelliteStreamingData = satelliteStreamingData / 60;
                unitName = context.getString(R.string.datausage_unit_minutes);
            }
            // The unit label is appended straight after the number with no space or decimals,
            // unlike the byte figures above.
            String satelliteStreamingDataText = satelliteStreamingData + unitName;
            tvSatelliteStreamingData.setText(satelliteStreamingDataText);
        }
    }

}
