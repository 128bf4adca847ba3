/*
 * Lets the stored user change their password through the API. changePassword takes the username
 * from the local user table and the old and new passwords from the two fields. It posts them with
 * the shop's database name. Only a reply message of exactly "password changed" shows a toast and
 * closes the screen. Any other message, or the error body of a failed request, is only toasted,
 * and the form stays open for another try.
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

public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The networking library is set up before changePassword builds any request.
        AndroidNetworking.initialize(getApplicationContext());
    }

    public void changePassword(View view) throws JSONException {
        JSONObject body = new JSONObject();
        JSONObject queryStringParameters = new JSONObject();
        AWSDB awsdb = new AWSDB();
        // When no user row is stored, getUserName returns an empty string, so the request goes out
        // with an empty username rather than failing here.
        queryStringParameters.put("username", new DBHelper(getApplicationContext()).getUserName());
        queryStringParameters.put("old_password", ((EditText) findViewById(R.id.oldPassword)).getText().toString());
        queryStringParameters.put("new_password", ((EditText) findViewById(R.id.newPassword)).getText().toString());
        queryStringParameters.put("database", awsdb.getDbname());
        // Every field travels nested under queryStringParameters; the outer body holds nothing
        // else.
        body.put("queryStringParameters", queryStringParameters);

        AndroidNetworking.post("https://api.scheme-app.example/Production/changepassword/")
                .addJSONObjectBody(body)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString gives an empty string when the reply has no message, which
                        // takes the else branch and shows an empty toast.
                        String message = response.optString("message");
                        if (message.equals("password changed")) {
                            Toast.makeText(getApplicationContext(), "Password Changed", Toast.LENGTH_SHORT).show();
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
