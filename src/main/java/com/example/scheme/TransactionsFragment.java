/*
 * Lists the customer's schemes fetched from the API and opens the log of the tapped one.
 * onCreateView inflates the list, wires the tap handler and calls loadSchemes, which posts the
 * stored username and the shop's database name. The reply's body.scheme holds parallel arrays that
 * getStringArray turns into the String arrays given to SchemeLogAdapter. The list is returned at
 * once and gets its adapter only when the reply arrives.
 */
package com.example.scheme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

// The transactions screen: the customer's schemes, each opening its transaction log
public class TransactionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is cast and returned directly as the
        // fragment's view.
        ListView schemeLogs = (ListView) inflater.inflate(R.layout.fragment_transactions, container, false);
        schemeLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int i, long l) {
                Intent intent = new Intent(getActivity(), LogActivity.class);
                // The extras are read back from the tapped row's text views rather than from the
                // arrays, so they carry whatever the adapter put into that row.
                intent.putExtra("scheme_name", ((TextView) row.findViewById(R.id.schemeLogName)).getText().toString());
                intent.putExtra("chit_key", ((TextView) row.findViewById(R.id.chit_key_log)).getText().toString());
                intent.putExtra("brnch_key", ((TextView) row.findViewById(R.id.branch_key_log)).getText().toString());
                startActivity(intent);
            }
        });
        // If building the request body fails, no request is sent and the list is returned without
        // an adapter.
        try {
            loadSchemes(schemeLogs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return schemeLogs;
    }

    private void loadSchemes(ListView schemeLogs) throws JSONException {
        JSONObject queryStringParameters = new JSONObject();
        JSONObject body = new JSONObject();
        AWSDB awsdb = new AWSDB();
        // Captured once because getActivity returns null after the fragment is detached, and the
        // reply callbacks still need a context then.
        Activity activity = getActivity(); // the callbacks may come after this screen is left
        queryStringParameters.put("username", new DBHelper(activity).getUserName());
        queryStringParameters.put("database", awsdb.getDbname());
        body.put("queryStringParameters", queryStringParameters);
        AndroidNetworking.post("https://api.scheme-app.example/Production/schemelist")
                .addJSONObjectBody(body)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Expects body.scheme to hold the arrays schemename, chit_no, amount,
                            // chit_key and branch_key; three schemes give five arrays of three
                            // entries. A missing key or a wrong type throws, and the list keeps no
                            // adapter.
                            JSONObject scheme = response.getJSONObject("body").getJSONObject("scheme");
                            schemeLogs.setAdapter(new SchemeLogAdapter(activity, getStringArray(scheme, "schemename"),
                                    getStringArray(scheme, "chit_no"), getStringArray(scheme, "amount"),
                                    getStringArray(scheme, "chit_key"), getStringArray(scheme, "branch_key")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Uses the captured activity, so the error still shows after the user has
                        // moved to another screen, as HomeTest checks.
                        Toast.makeText(activity, anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Copies the named JSON array into a String[] of the same length. getString turns numbers into
     * text, so [102, "G-102"] becomes {"102", "G-102"}. A missing key throws a JSONException.
     */
    private String[] getStringArray(JSONObject scheme, String key) throws JSONException {
        JSONArray jsonArray = scheme.getJSONArray(key);
        String[] arr = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            arr[i] = jsonArray.getString(i);
        }
        return arr;
    }
}
