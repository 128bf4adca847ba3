/*
 * Shows the payment history of one scheme. onCreate takes the scheme name, chit key and branch key
 * from the launching intent, and loadLogs posts the two keys plus the database name to the
 * transaction-list endpoint. The response callback turns the returned JSON arrays into parallel
 * String arrays of dates, amounts and pay modes. It may add an opening row in front, and adds a
 * Total row at the end whenever any rows exist. It then hands the arrays to GoldLogAdapter or
 * LogDetailsAdapter, depending on the isgoldscheme flag. The fields are written by that callback
 * and used straight away, so the arrays must stay equal in length for the adapters to index them
 * by one position.
 */
package com.example.scheme;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogActivity extends AppCompatActivity {
    /**
     * Keys read from the intent extras; they stay null when the intent carries no extras.
     */
    String chitKey, BrnchKey;
    String SchemeName;
    /**
     * One-element arrays holding the server's total amount and total weight strings, used for the
     * Total row.
     */
    String[] log_total_amount = {""};
    String[] log_total_weight = {""};
    String[] log_date = {""};
    String[] log_amount = {""};
    String[] log_rate = {""};
    String[] log_weight = {""};
    String[] log_payMode = {""};
    String log_isGoldScheme = "";
    /**
     * Read from the top level of the response, not from its body; when true, the opening amount
     * and weight also come from the top level.
     */
    boolean hasOpen = false;
    JSONArray log_dateJSON, log_rateJSON, log_weightJSON, log_amountJSON, log_payModeJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            SchemeName = (String) bundle.get("scheme_name");
            chitKey = (String) bundle.get("chit_key");
            BrnchKey = (String) bundle.get("brnch_key");
        }
        TextView name = findViewById(R.id.logname);
        name.setText(SchemeName);
        // A JSONException while building the request body is only printed, and the screen then
        // shows just the scheme name.
        try {
            loadLogs(chitKey, BrnchKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadLogs(String chitKey, String brnchKey) throws JSONException {
        // The request body nests the parameters as {queryStringParameters: {chit_key, brnch_key,
        // database}}.
        JSONObject queryStringParameters = new JSONObject();
        JSONObject body = new JSONObject();
        RelativeLayout goldSchemeHeaders = findViewById(R.id.goldSchemeHeaders);
        RelativeLayout cashSchemeHeaders = findViewById(R.id.cashSchemeHeaders);
        AWSDB awsdb = new AWSDB();
        queryStringParameters.put("chit_key",chitKey);
        queryStringParameters.put("brnch_key",brnchKey);
        queryStringParameters.put("database",awsdb.getDbname());
        body.put("queryStringParameters",queryStringParameters);
        AndroidNetworking.post("https://api.scheme-app.example/Production/transactionlist/arf")
                .addJSONObjectBody(body)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObj = response.getJSONObject("body");
                            hasOpen = response.getBoolean("hasOpen");
                            log_dateJSON = jsonObj.getJSONArray("date");
                            log_amountJSON = jsonObj.getJSONArray("amount");
                            log_payModeJSON = jsonObj.getJSONArray("pay_mode");
                            log_isGoldScheme = jsonObj.getString("isgoldscheme");
                            log_date = getStringArray(log_dateJSON);
                            log_amount = getStringArray(log_amountJSON);
                            log_payMode = getStringArray(log_payModeJSON);
                            // Prepend an opening balance row when the scheme has one
                            if (hasOpen){
                                log_date = ArrayUtils.addFirst(log_date,"Opening");
                                log_amount = ArrayUtils.addFirst(log_amount,response.getString("openAmt"));
                                log_payMode = ArrayUtils.addFirst(log_payMode," ");
                            }
                            log_total_amount[0] = jsonObj.getString("total");
                            // The check runs after the opening row is added, so a scheme with an
                            // opening balance but no transactions still lists Opening and Total
                            // rows. Example: two dates plus an opening balance give dates
                            // [Opening, d1, d2, Total], amounts [openAmt, a1, a2, total] and pay
                            // modes [" ", p1, p2, N].
                            if (log_date.length != 0){
                                // Append a "Total" row, rendered specially by the adapters
                                log_date = ArrayUtils.add(log_date,"Total");
                                // Pay mode N fills the Total slot to keep the arrays aligned;
                                // LogDetailsAdapter picks the Total row by its date text, not by
                                // this value.
                                log_payMode = ArrayUtils.add(log_payMode,"N");
                                log_amount = ArrayUtils.add(log_amount,log_total_amount[0]);
                                if (log_isGoldScheme.equals("true")) {
                                    log_rateJSON = jsonObj.getJSONArray("conv_rate");
                                    log_weightJSON = jsonObj.getJSONArray("weight");
                                    log_rate = getStringArray(log_rateJSON);
                                    log_weight = getStringArray(log_weightJSON);
                                    // Weights get the same front and back entries as dates, so
                                    // every array passed to GoldLogAdapter matches the date array
                                    // in length.
                                    if (hasOpen){
                                        log_rate = ArrayUtils.addFirst(log_rate," ");
                                        log_weight = ArrayUtils.addFirst(log_weight,response.getString("openWt"));
                                    }
                                    log_total_weight[0] = jsonObj.getString("total_weight");
                                    log_weight = ArrayUtils.add(log_weight,log_total_weight[0]);
                                    goldSchemeHeaders.setVisibility(View.VISIBLE);
                                    loadGoldLogs(log_date,log_amount,log_payMode,log_weight);
                                } else {
                                    cashSchemeHeaders.setVisibility(View.VISIBLE);
                                    loadCashLogs(log_date,log_payMode, log_amount);
                                }
                            } else {
                                // With no rows at all, the list is hidden and a message is shown
                                // instead.
                                TextView msg = findViewById(R.id.userlogmessage);
                                msg.setVisibility(View.VISIBLE);
                                msg.setText("No Payments found!");
                                ListView log = findViewById(R.id.loglistview);
                                log.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(), anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void loadCashLogs(String[] log_date, String[] log_payMode, String[] log_amount){
        ListView listView = findViewById(R.id.loglistview);
        LogDetailsAdapter adapter = new LogDetailsAdapter(this, log_date,log_payMode,log_amount);
        listView.setAdapter(adapter);
    }

    private void loadGoldLogs(String[] log_date, String[] log_amount, String[] log_payMode, String[] log_weight){
        ListView listView = findViewById(R.id.loglistview);
        GoldLogAdapter adapter = new GoldLogAdapter(this, log_date,log_amount,log_payMode,log_weight);
        listView.setAdapter(adapter);
    }

    /**
     * Copies the JSON array into a String array element by element in index order; an empty JSON
     * array yields an empty String array.
     */
    public String[] getStringArray(JSONArray jsonArray) throws JSONException {
        String[] arr = new String[jsonArray.length()];
        for (int i = 0; i< jsonArray.length(); i++){
            arr[i] = jsonArray.getString(i);
        }
        return arr;
    }

}
