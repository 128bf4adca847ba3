/*
 * Binds one list row per scheme, filling four text views from parallel arrays at the same
 * position.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LogAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] schemeName;
    private final String[] schemeAmount;
    private final String[] schemeChitNo;
    private final String[] schemeChitKey;

    /**
     * The row count comes from schemeName, so the other three arrays must be at least as long or
     * getView throws.
     */
    public LogAdapter(Activity context, String[] schemeName, String[] schemeAmount, String[] schemeChitNo, String[] schemeChitKey) {
        super(context, R.layout.scheme_row, schemeName);
        this.context = context;
        this.schemeName = schemeName;
        this.schemeAmount = schemeAmount;
        this.schemeChitNo = schemeChitNo;
        this.schemeChitKey = schemeChitKey;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.log_row, null, true);

        TextView schemeNameText = rowView.findViewById(R.id.schemeName);
        TextView schemeAmountText = rowView.findViewById(R.id.schemeAmount);
        TextView schemeChitNoText = rowView.findViewById(R.id.schemeChitNo);
        TextView schemeChitKeyText = rowView.findViewById(R.id.schemeChitKey);

        schemeNameText.setText(schemeName[position]);
        // Shows the rupee sign, the amount, then a literal 0, so 1500.5 appears as ₹1500.50.
        schemeAmountText.setText(String.format("%s%s%s","\u20B9", schemeAmount[position],"0"));
        schemeChitNoText.setText(schemeChitNo[position]);
        schemeChitKeyText.setText(schemeChitKey[position]);

        return rowView;
    }
}
