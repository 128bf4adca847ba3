/*
 * Drives the account flows end to end under Robolectric against the API that AppTest serves for
 * each test: log-in, sign-up, profile, customer care, password change and log-out. Each test
 * clicks real views, then waits for the resulting toast or started activity. Its own DBHelper
 * checks what the app stored in the local user table. logIn always starts from the launcher
 * activity, which opens the landing page when a user is stored, so a test that logs in again
 * clears the stored user first.
 */
package com.example.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {
    /**
     * Opens the same database file the app uses, through the Robolectric application context.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /**
     * Does not wait for the reply; callers follow it with toast() or next() to see the outcome.
     */
    private static void logIn(String username, String password) throws Exception {
        Activity main = launch();
        type(main, R.id.login, username);
        type(main, R.id.password, password);
        main.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Idling the main looper commits the Account fragment transaction, so its buttons exist before
     * callers click them.
     */
    private static LandingPageActivity account() throws Exception {
        LandingPageActivity landing = home("anita");
        landing.findViewById(R.id.account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }

    @Test
    public void logInStoresTheUserOnlyWithTheRightPassword() throws Exception {
        // A wrong password must leave the user table empty, so a failed login stores nothing.
        logIn("anita", "wrong");
        assertEquals("Please check your credentials", toast());
        assertFalse(db.checkUser());

        logIn("anita", "gold123");
        next(LandingPageActivity.class);
        assertEquals("anita", db.getUserName());
    }

    @Test
    public void signUpMakesAnAccountThatLogsInButRefusesATakenUsername() throws Exception {
        // The first attempt uses a username the served data already holds, with the other fields
        // left empty, and must be refused with the server's message.
        launch().findViewById(R.id.signupButton).performClick();
        SignUpActivity signUp = next(SignUpActivity.class);
        type(signUp, R.id.username, "ravi");
        signUp.findViewById(R.id.signupButton).performClick();
        assertEquals("username ravi is taken", toast());

        type(signUp, R.id.username, "meera");
        type(signUp, R.id.password, "pearl789");
        signUp.findViewById(R.id.signupButton).performClick();
        assertEquals("Signed Up, please log in", toast());
        // isFinishing shows that finish() ran after the successful sign-up.
        assertTrue(signUp.isFinishing());
        logIn("meera", "pearl789");
        next(LandingPageActivity.class);
    }

    @Test
    public void profileShowsTheCustomer() throws Exception {
        LandingPageActivity landing = account();
        waitFor(() -> !text(landing, R.id.accountName).isEmpty());
        assertEquals("Anita Rao", text(landing, R.id.accountName));
        assertEquals("anita@mail.example", text(landing, R.id.accountEmail));
        assertEquals("Main Road", text(landing, R.id.accountBranch));
        assertEquals("C1001", text(landing, R.id.accountCode));
    }

    @Test
    public void customerCareShowsTheContact() throws Exception {
        account().findViewById(R.id.customerCare).performClick();
        CustomerCareActivity care = next(CustomerCareActivity.class);
        assertTrue(text(care, R.id.contact).contains("care@scheme-shop.example"));
    }

    @Test
    public void changePasswordNeedsTheOldOneAndThenOnlyTheNewOneLogsIn() throws Exception {
        account().findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.oldPassword, "wrong");
        type(change, R.id.newPassword, "ruby321");
        change.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("the old password is wrong", toast());

        type(change, R.id.oldPassword, "gold123");
        change.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("Password Changed", toast());
        assertTrue(change.isFinishing());

        // Clearing the stored user makes launch show the login screen again instead of the landing
        // page.
        db.deleteUser();
        logIn("anita", "gold123");
        assertEquals("Please check your credentials", toast());
        logIn("anita", "ruby321");
        next(LandingPageActivity.class);
    }

    @Test
    public void logOutForgetsTheUserAndShowsLogIn() throws Exception {
        account().findViewById(R.id.logout).performClick();
        // Logging out must both return to the login screen and empty the user table.
        assertTrue(next(MainActivity.class).findViewById(R.id.login).isShown());
        assertFalse(db.checkUser());
    }
}
