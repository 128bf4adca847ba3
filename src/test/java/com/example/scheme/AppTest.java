package com.example.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.scheme.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric as Android would, with the API stand-in serving fresh data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private ApiServer api;

    @Before
    public void startApi() throws Exception {
        // A new server for each test, so payments and accounts made in one test don't reach the
        // next.
        api = ApiServer.start();
    }

    @After
    public void stopApi() throws InterruptedException {
        // lets the requests still under way finish in this test
        try {
            // About 300 ms in 10 ms steps, so late callbacks run within this test, before the
            // server stops.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            api.stop();
        }
    }

    /** Runs the main looper while the network threads answer, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all; after that, the assert fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Network replies are posted to the main looper, which Robolectric only runs when
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the next toast shown. */
    static String toast() throws InterruptedException {
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        String text = ShadowToast.getTextOfLatestToast();
        // Resets the count so the next call waits for a new toast instead of returning this one
        // again.
        ShadowToast.reset();
        return text;
    }

    /** The activity the app starts next, created from the app's own intent. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Peeking leaves the intent queued until the get below takes it off, so each call returns
        // the next activity started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the app's own intent so its extras reach the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app as the launcher does, from the manifest's launcher activity. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.example.scheme");
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Launches the app with the user stored, as after a login: it opens the landing page. */
    static LandingPageActivity home(String username) throws Exception {
        // The empty password doesn't matter here: after login, only the stored username is used.
        new DBHelper(RuntimeEnvironment.getApplication()).insertInitialUserData(username, "");
        launch();
        return next(LandingPageActivity.class);
    }

    /** Opens the home screen's scheme at that row, once its details have loaded. */
    static SchemeActivity openScheme(int position) throws Exception {
        click(rows(home("anita"), R.id.schemes), position);
        SchemeActivity scheme = next(SchemeActivity.class);
        // SchemeActivity starts before its details load, and schemeMain gets text once they have.
        waitFor(() -> !text(scheme, R.id.schemeMain).isEmpty());
        return scheme;
    }

    /** Opens the log of the transactions screen's scheme at that row. */
    static LogActivity openLog(int position) throws Exception {
        LandingPageActivity landing = home("anita");
        landing.findViewById(R.id.transactions).performClick();
        click(rows(landing, R.id.schemeLogs), position);
        return next(LogActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list's rows, once it has them. */
    static ListView rows(Activity activity, int id) throws InterruptedException {
        // The adapter is set only when the server's reply arrives.
        waitFor(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter() != null);
        ListView list = activity.findViewById(id);
        // Lays out the rows so getChildAt returns views; without it, the list has no children.
        shadowOf(list).populateItems();
        return list;
    }

    static void click(ListView list, int position) {
        // The position is passed as the id too. getChildAt counts laid-out children, which match
        // positions only while the first row is at the top.
        list.performItemClick(list.getChildAt(position), position, position);
    }
}
