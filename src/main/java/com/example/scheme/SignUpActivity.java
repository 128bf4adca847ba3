/*
 * Creates an account through the API. signup collects username, password, name, email and phone
 * number from the form, adds the shop's database name and posts them nested under
 * queryStringParameters. Only a reply message of exactly "signed up" counts as success: it tells
 * the user to log in and closes the screen. Any other message, such as a taken username, and the
 * error body of a failed request are shown as toasts while the form stays open.
 */
package com.example.scheme;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Set up before signup builds its request.
        AndroidNetworking.initialize(getApplicationContext());
    }

    public void signup(View view) throws JSONException {
        JSONObject body = new JSONObject();
        JSONObject queryStringParameters = new JSONObject();
        AWSDB awsdb = new AWSDB();
        // Fields are sent as typed, empty ones included, with no check on this side.
        queryStringParameters.put("username", ((EditText) findViewById(R.id.username)).getText().toString());
        queryStringParameters.put("password", ((EditText) findViewById(R.id.password)).getText().toString());
        queryStringParameters.put("name", ((EditText) findViewById(R.id.name)).getText().toString());
        queryStringParameters.put("email", ((EditText) findViewById(R.id.email)).getText().toString());
        // The phone number goes under the key phoneNumber.
        queryStringParameters.put("phoneNumber", ((EditText) findViewById(R.id.phoneNumber)).getText().toString());
        queryStringParameters.put("database", awsdb.getDbname());
        body.put("queryStringParameters", queryStringParameters);

        AndroidNetworking.post("https://api.scheme-app.example/Production/signup/")
                .addJSONObjectBody(body)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without a message gives an empty string, which takes the failure
                        // branch.
                        String message = response.optString("message");
                        if (message.equals("signed up")) {
                            Toast.makeText(getApplicationContext(), "Signed Up, please log in", Toast.LENGTH_SHORT).show();
                            // Closing returns the user to the screen that opened sign-up, where
                            // they can log in.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
