/*
 * Turns parallel arrays of scheme name, amount, chit number and chit key into list rows, one row
 * per entry in the name array.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The item count comes from the name array passed to the superclass, so the other three arrays
 * need at least as many entries.
 */
public class SchemeAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] schemeName;
    private final String[] schemeAmount;
    private final String[] schemeChitNo;
    private final String[] schemeChitKey;

    public SchemeAdapter(Activity context, String[] name, String[] amount, String[] chitno, String[] chitkey) {
        super(context, R.layout.scheme_row, name);

        this.context = context;
        this.schemeName = name;
        this.schemeAmount = amount;
        this.schemeChitNo = chitno;
        this.schemeChitKey = chitkey;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated for every position; the recycled view argument is not used.
        View rowView = inflater.inflate(R.layout.scheme_row, null, true);

        TextView schemeName = rowView.findViewById(R.id.schemeName);
        TextView schemeAmount = rowView.findViewById(R.id.schemeAmount);
        TextView schemeChitNo = rowView.findViewById(R.id.schemeChitNo);
        TextView schemeChitKey = rowView.findViewById(R.id.schemeChitKey);

        schemeName.setText(this.schemeName[position]);
        // A 0 is appended after the amount, e.g. "1000.0" shows as "₹1000.00".
        schemeAmount.setText(String.format("%s%s%s", "₹",this.schemeAmount[position],"0"));
        schemeChitNo.setText(this.schemeChitNo[position]);
        schemeChitKey.setText(this.schemeChitKey[position]);
        return rowView;
    }
}
