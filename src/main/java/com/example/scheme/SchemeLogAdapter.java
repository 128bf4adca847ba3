/*
 * Builds list rows from five parallel arrays, showing each scheme's name, chit number, amount,
 * chit key and branch key.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SchemeLogAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] schemeName;
    private final String[] chitNo;
    private final String[] schemeAmount;
    private final String[] chitKey;
    private final String[] branchKey;

    public SchemeLogAdapter(Activity context, String[] name, String[] chitno, String[] amount, String[] chit_key, String[] branch_key) {
        // The count comes from the name array, and getView indexes the other four arrays at the
        // same position, so they must be at least as long.
        super(context, R.layout.scheme_row, name);

        this.context = context;
        this.schemeName = name;
        this.chitNo = chitno;
        this.schemeAmount = amount;
        this.chitKey = chit_key;
        this.branchKey = branch_key;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Rows come from scheme_log_row and are inflated fresh on each call; the recycled view is
        // ignored.
        View rowView = inflater.inflate(R.layout.scheme_log_row, null, true);

        TextView schemeLogName = rowView.findViewById(R.id.schemeLogName);
        TextView schemeLogChitNo = rowView.findViewById(R.id.schemeLogChitNo);
        TextView schemeLogAmount = rowView.findViewById(R.id.schemeLogAmount);
        TextView chitKey = rowView.findViewById(R.id.chit_key_log);
        TextView branchKey = rowView.findViewById(R.id.branch_key_log);

        schemeLogName.setText(this.schemeName[position]);
        schemeLogChitNo.setText(this.chitNo[position]);
        // Uses the same amount format as the scheme list: rupee sign, the value, then a trailing
        // 0.
        schemeLogAmount.setText(String.format("%s%s%s", "₹",this.schemeAmount[position],"0"));
        chitKey.setText(this.chitKey[position]);
        branchKey.setText(this.branchKey[position]);

        return rowView;
    }
}
