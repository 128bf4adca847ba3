/*
 * Renders the cash-scheme transaction list built by LogActivity, choosing for each row between a
 * detail layout and a total layout by that row's date text.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LogDetailsAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] logDate;
    private final String[] logPayMode;
    private final String[] logAmount;

    /**
     * The row count comes from logDate, so logPayMode and logAmount must be at least as long.
     */
    public LogDetailsAdapter(Activity context, String[] logDate, String[] logPayMode, String[] logAmount) {
        super(context, R.layout.scheme_row, logDate);
        this.context = context;
        this.logDate = logDate;
        this.logPayMode = logPayMode;
        this.logAmount = logAmount;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView;
        // Any row whose date is exactly Total takes the summary branch; LogActivity adds that
        // entry as the last row.
        if (!logDate[position].equals("Total")){
            rowView = inflater.inflate(R.layout.log_row, null, true);
            TextView transaction_date = rowView.findViewById(R.id.transaction_date);
            TextView transaction_amount = rowView.findViewById(R.id.transaction_amount);
            TextView transaction_pay_mode= rowView.findViewById(R.id.transaction_pay_mode);

            transaction_date.setText(logDate[position]);
            // The amount is prefixed by the rupee sign, so 2000 shows as ₹2000; unlike LogAdapter,
            // no digit is appended.
            transaction_amount.setText(String.format("%s%s","\u20B9", logAmount[position]));
            transaction_pay_mode.setText(logPayMode[position]);
        } else {
            // The trailing "Total" entry uses its own summary layout
            rowView = inflater.inflate(R.layout.scheme_log_total, null, true);
            TextView total_amount = rowView.findViewById(R.id.total_amount);

            // Only the amount is shown for the Total row; its pay mode entry is ignored.
            total_amount.setText(String.format("%s%s","\u20B9", logAmount[position]));
        }

        return rowView;
    }
}
