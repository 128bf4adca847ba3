/*
 * Hosts the home, transactions and account screens in one container and swaps the fragment when
 * one of the bottom buttons is pressed.
 */
package com.example.scheme;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class LandingPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        // Only on first creation: after a recreation the fragment manager restores the shown
        // fragment itself.
        if (savedInstanceState == null) {
            show(MainFragment.newInstance());
        }
    }

    // onClick of the Home, Transactions and Account buttons
    public void show(View view) {
        if (view.getId() == R.id.transactions) {
            show(new TransactionsFragment());
        } else if (view.getId() == R.id.account) {
            show(UserFragment.newInstance("", ""));
        } else {
            // Any other button, Home included, falls back to the main screen.
            show(MainFragment.newInstance());
        }
    }

    private void show(Fragment fragment) {
        // replace keeps one fragment in the container, and nothing is added to the back stack, so
        // Back leaves the activity instead of stepping between screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.screen, fragment).commit();
    }
}
