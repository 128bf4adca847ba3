/*
 * Binds payment rows showing a serial number, month and amount, taken from three parallel arrays
 * at the same position.
 */
package com.example.scheme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class PaymentAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] Amount;
    private final String[] Month;
    private final int[] slNo;

    /**
     * The row count comes from month, so slno and amount must be at least as long.
     */
    public PaymentAdapter(Activity context, int[] slno, String[] month, String[] amount) {
        super(context, R.layout.payment_row, month);
        this.context = context;
        this.slNo = slno;
        this.Month = month;
        this.Amount = amount;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.payment_row, null, true);

        TextView slnotext = rowView.findViewById(R.id.slno);
        TextView monthText = rowView.findViewById(R.id.month);
        TextView amountText = rowView.findViewById(R.id.amount);

        // The serial number gets a trailing dot, so 3 shows as "3.".
        slnotext.setText(String.valueOf(slNo[position]) + ".");
        monthText.setText(Month[position]);
        // A literal 0 follows the amount, so 1200.5 shows as 1200.50; no currency sign is added
        // here.
        amountText.setText(String.format("%s%s",Amount[position],"0"));

        return rowView;
    }
}
