/*
 * Checks that launching first gives MainActivity with the login form and its button shown, and
 * that home for a test user then opens a landing page whose first scheme row reads Monthly
 * Savings.
 */
package com.example.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsLoginThenSkipsItOnceAUserIsStored() throws Exception {
        Activity start = launch();
        assertTrue(start instanceof MainActivity);
        assertTrue(start.findViewById(R.id.login).isShown());
        assertTrue(start.findViewById(R.id.loginButton).isShown());

        LandingPageActivity landing = home("anita");
        assertEquals("Monthly Savings", text(rows(landing, R.id.schemes).getChildAt(0), R.id.schemeName));
    }
}
