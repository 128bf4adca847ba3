/*
 * Extends the log row adapter with a weight column. The parent builds each row, then the weight at
 * the same position is written with a " g" suffix. It goes into the total row's weight view or a
 * transaction row's, so logWeight needs an entry for every row, the total included.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// LogDetailsAdapter's rows with the weight of gold bought, and the total weight on the "Total" row
public class GoldLogAdapter extends LogDetailsAdapter {
    private final String[] logWeight;

    public GoldLogAdapter(Activity context, String[] logDate, String[] logAmount, String[] logPayMode, String[] logWeight) {
        super(context, logDate, logPayMode, logAmount);
        this.logWeight = logWeight;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = super.getView(position, view, parent);
        // The "Total" row has its own weight view; a weight of "1.589" there is shown as "1.589
        // g".
        int weightId = getItem(position).equals("Total") ? R.id.total_weight : R.id.transaction_weight;
        ((TextView) rowView.findViewById(weightId)).setText(String.format("%s%s", logWeight[position], " g"));
        return rowView;
    }
}
