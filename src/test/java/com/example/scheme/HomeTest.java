/*
 * Checks the landing page's home and transactions screens against the served data. On home it
 * checks the scheme list, today's rate and the profile copied into the local user table. On
 * transactions it checks that tapping a scheme opens its log with the right extras. The last two
 * tests switch screens while requests are still running, so replies arrive after their fragment
 * has been replaced. They must still fill the new list or show their errors.
 */
package com.example.scheme;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    @Test
    public void homeListsTheSchemesAndTodaysRateAndCachesTheProfile() throws Exception {
        LandingPageActivity landing = home("anita");
        ListView schemes = rows(landing, R.id.schemes);
        assertEquals(3, schemes.getCount());
        assertEquals("Gold Flexi", text(schemes.getChildAt(1), R.id.schemeName));
        assertEquals("₹2000.00", text(schemes.getChildAt(1), R.id.schemeAmount));
        assertEquals("Today's gold rate: ₹6400.0/gm", text(landing, R.id.todayRate));
        // Reads the user row directly to prove that loading the home screen wrote the fetched name
        // and email into the table, although home() stored only the username.
        try (SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor user = db.rawQuery("SELECT name, email FROM user", null)) {
            user.moveToFirst();
            assertEquals("Anita Rao anita@mail.example", user.getString(0) + " " + user.getString(1));
        }

        click(schemes, 1);
        // Tapping the second row must pass its chit key on to the scheme screen.
        assertEquals("CK102", next(SchemeActivity.class).chitKey);
    }

    @Test
    public void transactionsListTheSchemesAndARowOpensItsLog() throws Exception {
        LandingPageActivity landing = home("anita");
        // Each click comes 300 ms after the last, and executePendingTransactions applies each swap
        // at once, so the view changes before the pending reply is handled.
        for (int screen : new int[]{R.id.transactions, R.id.home, R.id.transactions}) { // leaves before the list arrives
            Thread.sleep(300);
            landing.findViewById(screen).performClick();
            landing.getSupportFragmentManager().executePendingTransactions();
        }
        ListView schemes = rows(landing, R.id.schemeLogs);
        assertEquals(3, schemes.getCount());
        assertEquals("G-102", text(schemes.getChildAt(1), R.id.schemeLogChitNo));

        click(schemes, 1);
        LogActivity log = next(LogActivity.class);
        assertEquals("Gold Flexi", log.SchemeName);
        assertEquals("CK102", log.chitKey);
        assertEquals("BR01", log.BrnchKey);
    }

    @Test
    public void aScreenLeftBeforeItsRequestFailsStillShowsTheError() throws Exception {
        // An unknown customer makes the server answer each request with an error.
        LandingPageActivity landing = home("nobody");
        for (int screen : new int[]{R.id.transactions, R.id.account, R.id.home}) {
            Thread.sleep(300);
            landing.findViewById(screen).performClick();
            landing.getSupportFragmentManager().executePendingTransactions();
        }
        // One error toast is expected for each of the four screens shown, the starting home screen
        // included. The last one carries the raw error body, because onError shows it unparsed.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("{\"message\":\"no such customer nobody\"}", ShadowToast.getTextOfLatestToast());
    }
}
