/*
 * Shows the customer-care screen from its layout; it has no logic of its own.
 */
package com.example.scheme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CustomerCareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_care);
    }
}
