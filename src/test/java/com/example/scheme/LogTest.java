/*
 * Checks the transaction log screen for the three served schemes. The cash scheme lists its
 * payments and a total row. The gold scheme adds an opening row and weights. A scheme with no
 * payments shows a message in place of the list.
 */
package com.example.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class LogTest extends AppTest {

    /**
     * Joins a row's four fields with spaces; an empty view gives an empty field, which is why a
     * cash row ends in a trailing space.
     */
    private static String row(View row) {
        return text(row, R.id.transaction_date) + " " + text(row, R.id.transaction_pay_mode) + " "
                + text(row, R.id.transaction_amount) + " " + text(row, R.id.transaction_weight);
    }

    @Test
    public void cashLogListsThePaymentsAndTheTotal() throws Exception {
        LogActivity log = openLog(0);
        ListView rows = rows(log, R.id.loglistview);
        assertTrue(log.findViewById(R.id.cashSchemeHeaders).isShown());
        assertEquals("Monthly Savings", text(log, R.id.logname));
        assertEquals(3, rows.getCount());
        assertEquals("15/07/2026 CASH ₹1000.00 ", row(rows.getChildAt(0)));
        // The last of the three rows is the total, 2000.00 here.
        assertEquals("₹2000.00", text(rows.getChildAt(2), R.id.total_amount));
    }

    @Test
    public void goldLogAddsTheOpeningRowAndTheWeights() throws Exception {
        LogActivity log = openLog(1);
        ListView rows = rows(log, R.id.loglistview);
        assertTrue(log.findViewById(R.id.goldSchemeHeaders).isShown());
        assertEquals(4, rows.getCount());
        // The opening row has no date or pay mode, so its first two fields are empty but it still
        // shows an amount and a weight.
        assertEquals("Opening   ₹5000.00 0.800 g", row(rows.getChildAt(0)));
        assertEquals("10/11/2026 CARD ₹3000.00 0.469 g", row(rows.getChildAt(2)));
        View total = rows.getChildAt(3);
        // Reads the total row's own amount and weight views, the weight with the " g" suffix added
        // by GoldLogAdapter.
        assertEquals("₹10000.00 1.589 g", text(total, R.id.total_amount) + " " + text(total, R.id.total_weight));
    }

    @Test
    public void schemeWithNoPaymentsSaysSo() throws Exception {
        LogActivity log = openLog(2);
        waitFor(() -> log.findViewById(R.id.userlogmessage).isShown());
        assertEquals("No Payments found!", text(log, R.id.userlogmessage));
        // The list must be hidden, not just empty, when there are no payments.
        assertFalse(log.findViewById(R.id.loglistview).isShown());
    }
}
