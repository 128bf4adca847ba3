/*
 * Covers the scheme payment screen opened from the home list. It tests choosing unpaid months of a
 * fixed cash scheme, entering a flexible amount for a gold scheme, the loader, a scheme with
 * nothing due, and each payment outcome. The gateway result is set in advance with
 * TransactionManager.setOutcome. A successful payment is checked again by opening fresh screens:
 * the transaction log and the scheme's first unpaid month.
 */
package com.example.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.paytm.pgsdk.TransactionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SchemeTest extends AppTest {

    /**
     * Reads a row's background fill colour; the background must be a GradientDrawable or the cast
     * fails.
     */
    private static int colour(View row) {
        return ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Opens the first scheme again from a fresh landing page and returns its first unpaid month,
     * which shows what the server now counts as paid.
     */
    private static String firstUnpaidMonth() throws Exception {
        return text(rows(openScheme(0), R.id.payments).getChildAt(0), R.id.month);
    }

    @Test
    public void fixedCashSchemeListsUnpaidMonthsAndTotalsTheSelectedOnes() throws Exception {
        SchemeActivity scheme = openScheme(0);
        Button pay = scheme.findViewById(R.id.payButton);
        assertTrue(pay.isShown());
        assertFalse(scheme.findViewById(R.id.usermessage).isShown());
        ListView months = rows(scheme, R.id.payments);
        View first = months.getChildAt(0);
        assertEquals("1. September-26 1000.00", text(first, R.id.slno) + " " + text(first, R.id.month) + " " + text(first, R.id.amount));
        assertEquals("October-26", text(months.getChildAt(1), R.id.month));
        // Before any selection the label shows one decimal place; after a selection is undone it
        // shows two, as the later checks expect.
        assertEquals("Pay ₹0.0", pay.getText().toString());

        // Two months of 1000.00 give 2000.00 and enable the button. Tapping a selected row again
        // deselects it, sets its selected field to N and restores the other background colour.
        click(months, 0);
        click(months, 1);
        assertEquals("Pay ₹2000.00", pay.getText().toString());
        assertTrue(pay.isEnabled());
        assertEquals(0xFFFFD54F, colour(first));
        click(months, 0);
        assertEquals("N", text(first, R.id.selected));
        assertEquals(0xFFFFFFFF, colour(first));
        assertEquals("Pay ₹1000.00", pay.getText().toString());
        click(months, 1);
        assertEquals("Pay ₹0.00", pay.getText().toString());
        // With nothing selected, the total is 0.00 and the button is disabled.
        assertFalse(pay.isEnabled());
    }

    @Test
    public void goldSchemeTakesAFlexiAmountFrom500ToTwiceTheSchemeAmount() throws Exception {
        SchemeActivity scheme = openScheme(1);
        EditText amount = scheme.findViewById(R.id.flexiamount);
        Button pay = scheme.findViewById(R.id.payButton);
        assertTrue(amount.isShown());
        // Each of these is refused: 499 is below 500, 4000.5 is above twice this scheme's 2000,
        // and the empty and lone-dot entries are not numbers. Each one disables the button and
        // drops the amount from its label.
        for (String refused : new String[]{"499", "4000.5", "", "."}) {
            amount.setText(refused);
            assertFalse(pay.isEnabled());
            assertEquals("Pay", pay.getText().toString());
        }
        amount.setText("500");
        assertEquals("Pay ₹500.00", pay.getText().toString());
        amount.setText("4000");
        assertTrue(pay.isEnabled());

        // A fractional amount is accepted. It is logged as ₹750.50 in the log's second-to-last
        // row, just above the total.
        amount.setText("750.5");
        TransactionManager.setOutcome("TXN_SUCCESS");
        pay.performClick();
        assertEquals("Payment Successful!", toast());
        ListView log = rows(openLog(1), R.id.loglistview);
        assertEquals("₹750.50", text(log.getChildAt(log.getCount() - 2), R.id.transaction_amount));
    }

    @Test
    public void loaderShowsUntilTheDetailsArrive() throws Exception {
        // Built with create() only, so the test can look at the screen before the details arrive.
        // 300 ms later the loader must still show, and it must be gone once the main text is
        // filled.
        click(rows(home("anita"), R.id.schemes), 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, intent).create().get();
        Thread.sleep(300);
        assertEquals(View.VISIBLE, scheme.findViewById(R.id.loadingSchemeBox).getVisibility());
        waitFor(() -> !text(scheme, R.id.schemeMain).isEmpty());
        assertEquals(View.GONE, scheme.findViewById(R.id.loadingSchemeBox).getVisibility());
    }

    @Test
    public void schemeWithNothingPendingSaysSo() throws Exception {
        SchemeActivity scheme = openScheme(2);
        // The third scheme has nothing due, so it shows the message and hides the pay button.
        assertEquals("No Pending Payments for this scheme", text(scheme, R.id.usermessage));
        assertFalse(scheme.findViewById(R.id.payButton).isShown());
    }

    @Test
    public void unpaidOrPendingPaymentRecordsNothing() throws Exception {
        SchemeActivity scheme = openScheme(0);
        click(rows(scheme, R.id.payments), 0);
        scheme.findViewById(R.id.payButton).performClick();
        // Without a preset outcome the attempt reports that nothing was paid. A PENDING outcome
        // reports a pending payment. Neither records the month, so September is still the first
        // unpaid one.
        assertEquals("No payment was made: the payment gateway is a stand-in", toast());
        TransactionManager.setOutcome("PENDING");
        scheme.findViewById(R.id.payButton).performClick();
        assertEquals("Payment is pending", toast());
        assertEquals("September-26", firstUnpaidMonth());
    }

    @Test
    public void paidInstallmentsAreRecordedAndLogged() throws Exception {
        SchemeActivity scheme = openScheme(0);
        ListView months = rows(scheme, R.id.payments);
        click(months, 0);
        click(months, 1);
        TransactionManager.setOutcome("TXN_SUCCESS");
        scheme.findViewById(R.id.payButton).performClick();
        assertEquals("Payment Successful!", toast());
        // After success the screen closes. Paying the first two months moves the first unpaid
        // month from September to November.
        assertTrue(scheme.isFinishing());
        assertEquals("November-26", firstUnpaidMonth());

        ListView log = rows(openLog(0), R.id.loglistview);
        // The log gains one row of 2000.00 for the two months paid together, and the total rises
        // from 2000.00 to 4000.00.
        assertEquals(4, log.getCount());
        assertEquals("₹2000.00", text(log.getChildAt(2), R.id.transaction_amount));
        assertEquals("₹4000.00", text(log.getChildAt(3), R.id.total_amount));
    }
}
