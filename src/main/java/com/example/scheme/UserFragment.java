/*
 * Shows the signed-in user's profile screen. When the view is created, it reads the stored
 * username from DBHelper and posts it, with the database name from AWSDB, to a profile endpoint.
 * The response callback then fills four text views. Three clickable rows open the customer-care
 * screen, open the change-password screen, or log out by clearing local user and scheme data and
 * starting MainActivity. Request-building failures are printed, and network errors are shown as a
 * toast and logged.
 */
package com.example.scheme;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {
    /**
     * One-element arrays holding the last fetched profile values; they start empty and are written
     * only inside the network response callback.
     */
    final String[] name = {""};
    final String[] branch = {""};
    final String[] email = {""};
    final String[] custCode = {""};

    public UserFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored, so the returned fragment carries no arguments.
     */
    public static UserFragment newInstance(String param1, String param2) {
        UserFragment fragment = new UserFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_user, container, false);
        // A JSONException while building the request is caught here, so the click handlers below
        // are still attached and the view is still returned.
        try {
            loadDets(v);
        }catch (Exception e){
            e.printStackTrace();
        }
        RelativeLayout customerCareLayout = v.findViewById(R.id.customerCare);
        customerCareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toCC = new Intent(getActivity(),CustomerCareActivity.class);
                startActivity(toCC);
            }
        });
        RelativeLayout changePasswordLayout = v.findViewById(R.id.changePassword);
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toCP = new Intent(getActivity(),ChangePasswordActivity.class);
                startActivity(toCP);
            }
        });
        RelativeLayout logoutLayout = v.findViewById(R.id.logout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout deletes the stored user and scheme rows first, then finishes the hosting
                // activity and starts MainActivity.
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.deleteUser();
                dbHelper.deleteSchemes();
                Intent logout = new Intent(getActivity(),MainActivity.class);
                getActivity().finish();
                startActivity(logout);
            }
        });
        return v;
    }

    /**
     * Builds a body shaped as {"queryStringParameters": {"username": ..., "database": ...}} and
     * fills the four captured text views once the response arrives.
     */
    private void loadDets(View v) throws JSONException {
        final TextView customerName = v.findViewById(R.id.accountName);
        final TextView customerEmail = v.findViewById(R.id.accountEmail);
        final TextView customerBranch = v.findViewById(R.id.accountBranch);
        final TextView customerCode = v.findViewById(R.id.accountCode);

        DBHelper dbHelper = new DBHelper(getActivity());
        String username = dbHelper.getUserName();

        JSONObject reqData = new JSONObject();
        JSONObject reqParams = new JSONObject();

        AWSDB awsDB = new AWSDB();

        reqData.put("username",username);
        reqData.put("database",awsDB.getDbname());
        reqParams.put("queryStringParameters", reqData);

        // The request is asynchronous, so this method returns before any text view is filled.
        AndroidNetworking.post("https://profile-api.example/Production/profilepage")
                .addJSONObjectBody(reqParams) // posting json
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Expects the response to be {"body": {"name", "email", "branch",
                            // "cust_code"}}. Because every text is set only after all four reads
                            // succeed, a missing key leaves all four views unchanged, even if some
                            // fields were already stored.
                            JSONObject body = response.getJSONObject("body");
                            name[0] = body.getString("name");
                            email[0] = body.getString("email");
                            branch[0] = body.getString("branch");
                            custCode[0] = body.getString("cust_code");

                            customerName.setText(name[0]);
                            customerEmail.setText(email[0]);
                            customerBranch.setText(branch[0]);
                            customerCode.setText(custCode[0]);

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Failures are shown as a short toast of the server's error body and
                        // logged with the error detail.
                        Toast.makeText(v.getContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        Log.e("network error", error.getErrorDetail());
                    }
                });
    }
}
