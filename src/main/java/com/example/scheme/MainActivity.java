/*
 * Entry screen that skips straight to LandingPageActivity when DBHelper reports a stored user, and
 * otherwise lets the user sign up or log in. login posts the typed username, password and database
 * name to the login endpoint. Only a response whose message is exactly "logged in" stores the
 * credentials through DBHelper and opens the landing page. Any other message, or a missing message
 * key, shows a credentials toast instead.
 */
package com.example.scheme;

import android.content.Intent;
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

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DBHelper schemeDB = new DBHelper(getApplicationContext());
        boolean log_status = schemeDB.checkUser();
        // finish does not return from onCreate, so networking is still initialised below even when
        // the user is redirected.
        if (log_status) {
            startActivity(new Intent(getApplicationContext(),LandingPageActivity.class));
            finish();
        }
        // login relies on this initialisation having run before it sends its request.
        AndroidNetworking.initialize(getApplicationContext());
    }

    public void signup(View view) {
        startActivity(new Intent(getApplicationContext(),SignUpActivity.class));
    }

    public void login(View view) throws JSONException {

        // One-element final array so the anonymous listener can store the server message.
        final String[] message = {""};
        EditText loginText = findViewById(R.id.login);
        EditText passwordText = findViewById(R.id.password);
        String username = loginText.getText().toString();
        String password = passwordText.getText().toString();
        JSONObject body = new JSONObject();
        JSONObject queryStringParameters = new JSONObject();
        AWSDB awsdb = new AWSDB();
        queryStringParameters.put("username",username);
        queryStringParameters.put("password",password);
        // The body takes the shape {queryStringParameters: {username, password, database}}.
        queryStringParameters.put("database",awsdb.getDbname());
        body.put("queryStringParameters",queryStringParameters);

        AndroidNetworking.post("https://api.scheme-app.example/Production/login/")
                .addJSONObjectBody(body)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            message[0] = response.getString("message");
                            // The comparison is exact and case-sensitive.
                            if (message[0].equals("logged in")){

                                DBHelper schemeDB = new DBHelper(getApplicationContext());
                                // The typed username and password are stored locally only after
                                // the server confirms the login.
                                schemeDB.insertInitialUserData(username,password);

                                Toast.makeText(getApplicationContext(), "Logged In", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), LandingPageActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Please check your credentials", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Please check your credentials", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures show the server's error body as a toast.
                        Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
