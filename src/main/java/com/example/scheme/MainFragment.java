/*
 * Shows the signed-in customer's schemes and today's rate. onCreateView inflates the list, wires
 * row clicks to open SchemeActivity with that row's chit key, and starts a thread that runs
 * loadCustomer. loadCustomer reads the stored username from DBHelper and posts it with the
 * database name to the scheme-list endpoint. The callback saves the profile fields and four
 * parallel scheme arrays into the fields, then displays the rate and the list through
 * SchemeAdapter. Only after a full parse does it refresh the local store, with deleteSchemes
 * followed by insertUserData.
 */
package com.example.scheme;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {

    /**
     * One-element final arrays so the anonymous response listener can assign them.
     */
    final String[] name = {""},
            branch = {""},
            phoneNumber = {""},
            email = {""},
            todayRate = {""};
    final JSONObject[] scheme = new JSONObject[1];
    String[] schemename = {""};
    String[] amount = {""};
    String[] chit_key = {""};
    String[] chit_No = {""};
    JSONArray schemenameJSON, amountJSON, chit_keyJSON, chitNoJSON;
    ListView SchemeView;

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_main, container, false);
        SchemeView = view.findViewById(R.id.schemes);
        SchemeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chit key is read from the clicked row's schemeChitKey text view, not from
                // the chit_key array, so the row layout must fill that view.
                String chit_key = ((TextView) view.findViewById(R.id.schemeChitKey)).getText().toString();
                Intent intent = new Intent(getActivity(),SchemeActivity.class);
                intent.putExtra("chit_key",chit_key);
                startActivity(intent);
            }
        });

        AndroidNetworking.initialize(getContext());
        // loadCustomer runs off the calling thread; the request itself is asynchronous, and its
        // result arrives through the listener.
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    loadCustomer(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return view;
    }

    private void loadCustomer(View view) throws JSONException {
        // username and schemeDB are captured by the listener below and reused after a successful
        // parse.
        DBHelper schemeDB = new DBHelper(getActivity());
        String username = schemeDB.getUserName();
        JSONObject queryStringParameters = new JSONObject();
        JSONObject body = new JSONObject();
        AWSDB awsdb = new AWSDB();
        queryStringParameters.put("username",username);
        queryStringParameters.put("database",awsdb.getDbname());
        // The body takes the shape {queryStringParameters: {username, database}}.
        body.put("queryStringParameters",queryStringParameters);
        AndroidNetworking.post("https://api.scheme-app.example/Production/schemelist")
                .addJSONObjectBody(body)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObj = response.getJSONObject("body");
                            name[0] = jsonObj.getString("name");
                            branch[0] = jsonObj.getString("branch");
                            email[0] = jsonObj.getString("email");
                            phoneNumber[0] = jsonObj.getString("phoneNumber");
                            todayRate[0] = jsonObj.getString("rate");

                            // The four arrays are read as parallel columns: name, amount, chit key
                            // and chit number at the same index describe one scheme.
                            scheme[0] = jsonObj.getJSONObject("scheme");
                            schemenameJSON = scheme[0].getJSONArray("schemename");
                            amountJSON = scheme[0].getJSONArray("amount");
                            chit_keyJSON = scheme[0].getJSONArray("chit_key");
                            chitNoJSON = scheme[0].getJSONArray("chit_no");
                            schemename = getStringArray(schemenameJSON);
                            amount = getStringArray(amountJSON);
                            chit_key = getStringArray(chit_keyJSON);
                            chit_No = getStringArray(chitNoJSON);
                            // The rate and list are shown before the local store is touched.
                            loadTodayRate(todayRate[0],view);
                            loadSchemes(schemename, amount, chit_No, chit_key,view);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Returning here skips the store update, so a malformed response
                            // leaves the stored data as it was.
                            return;
                        }
                        // Old schemes are cleared before the profile is written again.
                        schemeDB.deleteSchemes();
                        schemeDB.insertUserData(username,name[0],branch[0], phoneNumber[0],email[0]);
                    }


                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(view.getContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void loadTodayRate(String rate, View view)
    {
        TextView todayRate = view.findViewById(R.id.todayRate);
        // Appends to the label's current text: a label of "Today's rate:" with rate 5000 becomes
        // "Today's rate: ₹5000/gm". Each call appends again to what is already there.
        todayRate.setText(String.format("%s \u20B9%s/gm", todayRate.getText(), rate));
    }

    public void loadSchemes(String[] schemeNames, String[] scheme_amounts, String[] chit_no, String[] chit_key, View view)
    {
        try {
            // Arguments go to SchemeAdapter in the order names, amounts, chit numbers, chit keys.
            // Any exception while building or attaching the adapter is logged, and the list stays
            // as it was.
            SchemeAdapter adapter = new SchemeAdapter(getActivity(), schemeNames, scheme_amounts, chit_no, chit_key);
            SchemeView = view.findViewById(R.id.schemes);
            SchemeView.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }

    /**
     * Same element-by-element copy as LogActivity.getStringArray; an empty array gives an empty
     * result.
     */
    public String[] getStringArray(JSONArray jsonArray) throws JSONException {
        String[] arr = new String[jsonArray.length()];
        for (int i = 0; i< jsonArray.length(); i++){
            arr[i] = jsonArray.getString(i);
        }
        return arr;
    }
}
