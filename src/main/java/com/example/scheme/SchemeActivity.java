/*
 * Shows one chit scheme, chosen by the chit_key extra in the launching Intent, and takes payment
 * for it. onCreate starts a thread that calls loadData, whose response fills the header views and
 * then shows one of three things: a flexible-amount box for gold schemes, an installment list
 * built by setData for fixed schemes, or a no-pending message. Typed amounts and list-row taps
 * both keep the pay button label as "Pay ₹<amount>", and later steps read the amount back by
 * skipping those five characters. paynow chains an order request and a token request into
 * paymentGateway, whose success callback records the payment and closes the activity.
 */
package com.example.scheme;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheme details from loadData live in fields and single-element arrays that the network listeners
 * write and later methods read; installmentPaying is sent with both the order and the installment
 * record.
 */
public class SchemeActivity extends AppCompatActivity{
    /**
     * Set from the chit_key Intent extra in onCreate; it stays empty when no extras arrive, and
     * loadData and paynow send it as it is.
     */
    public String chitKey = "";
    /**
     * Upper bound for a flexible amount: 500 until a scheme response sets it to twice the scheme
     * amount, e.g. an amount of 1000 gives 2000.
     */
    Float max_amount = 500.00F;
    /**
     * These single-element arrays are written through final references by the loadData listener
     * and read later by other methods.
     */
    final String[] name = {""};
    final String[] amount = {""};
    final String[] dueDate = {""};
    final String[] joiningDate = {""};
    final String[] branch = {""};
    final String[] branch_key = {""};
    final String[] fixedScheme = {""};
    final String[] chit_no = {""};
    /**
     * Pending installment count as text from the server. It is parsed as a float for the zero
     * checks and as an int for setData, so fixed schemes need a whole number here.
     */
    String pendingNumber;
    /**
     * Number of installments the next payment covers: set to 1 for gold schemes, and raised or
     * lowered by one on each list-row tap.
     */
    int installmentPaying = 0;
    /**
     * Running sum of every installment amount listed by setData; nothing in this class resets it.
     */
    double totalAmount;
    /**
     * Months from the due-date month to the current month, capped by setData at the pending count
     * minus one.
     */
    long monthsBetween;
    final String[] message = {""};
    final String[] orderid = {""};
    /**
     * Taken from the isGoldScheme response flag; it chooses between the flexible-amount box and
     * the installment list.
     */
    Boolean isGoldScheme = false;
    /**
     * Installment list, bound to a PaymentAdapter in setData.
     */
    ListView PayView;
    /**
     * Request code handed to the payment SDK; onActivityResult acts only on results carrying this
     * code.
     */
    Integer ActivityRequestCode = 2;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);

        // The networking library is initialised before loadData posts its first request.
        AndroidNetworking.initialize(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // The cast assumes the extra is a String; any other type throws here.
            this.chitKey = (String) extras.get("chit_key");
        }

        // loadData runs off the UI thread, but it only builds and queues the request; all view
        // changes happen in its listener.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    loadData(SchemeActivity.this.chitKey);
                }catch(JSONException j){
                    j.printStackTrace();
                }
            }
        });
        thread.start();
        final EditText flexiamount = findViewById(R.id.flexiamount);
        final Button payButton = findViewById(R.id.payButton);
        flexiamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Payment is enabled only for a plain decimal from 500 up to max_amount inclusive.
                // The regex test runs first, so parseFloat only sees numeric text. With a max of
                // 2000, "750" gives "Pay ₹750.00", while "499" or "2500" resets the label to
                // "Pay".
                if(flexiamount.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")
                        && (! (Float.parseFloat( flexiamount.getText().toString() ) < 500.00f)) && (! ( Float.parseFloat( flexiamount.getText().toString() ) > max_amount )) ){

                    payButton.setEnabled(true);
                    // Float.toString followed by a trailing 0 gives two decimals for whole
                    // amounts, e.g. 750.0 becomes "750.00".
                    payButton.setText(String.format("%s%s%s","Pay ₹",String.valueOf(Float.parseFloat(flexiamount.getText().toString())),"0"));
                }
                else{
                    payButton.setEnabled(false);
                    payButton.setText("Pay");
                }
            }
        });
        ListView paymentView = findViewById(R.id.payments);
        // Each tap flips the row's hidden selected flag between N and Y, and adds that row's
        // amount to the button total or takes it away.
        paymentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The current total is read back from the button label by skipping the five
                // characters of "Pay ₹", e.g. "Pay ₹1000.00" gives 1000.0.
                double totalPayingAmount=Double.parseDouble(payButton.getText().toString().substring(5));
                if (((TextView) view.findViewById(R.id.selected)).getText().toString().equals("N")) {
                    view.setBackgroundResource(R.drawable.rectangle_selected);
                    ((TextView) view.findViewById(R.id.selected)).setText("Y");
                    // The row's amount text must be a plain number; it is added to the total, and
                    // one more installment is counted.
                    totalPayingAmount+=Double.parseDouble(((TextView) view.findViewById(R.id.amount)).getText().toString());
                    installmentPaying = installmentPaying+1;
                    payButton.setEnabled(true);
                }
                else{
                    view.setBackgroundResource(R.drawable.rectangle);
                    ((TextView) view.findViewById(R.id.selected)).setText("N");
                    totalPayingAmount-=Double.parseDouble(((TextView) view.findViewById(R.id.amount)).getText().toString());
                    installmentPaying = installmentPaying-1;
                    // Payment is disabled only when deselecting brings the total back to zero. For
                    // example, two 1000 rows give "Pay ₹2000.00", and clearing both returns the
                    // total to 0.0.
                    if(totalPayingAmount==0){
                        payButton.setEnabled(false);
                    }
                }

                payButton.setText(String.format("%s%s%s","Pay ₹",String.valueOf(totalPayingAmount),"0"));

            }
        });

    }


    /**
     * Posts the chit key, today's date as dd/MM/yyyy, the two month settings and the database name
     * from AWSDB, then fills fields and views from the response body.
     */
    private void loadData(String chit_Key) throws JSONException{
        JSONObject queryStringParameters = new JSONObject();
        JSONObject body = new JSONObject();

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDate = df.format(c);


        AWSDB aw = new AWSDB();
        queryStringParameters.put("chit_key",chit_Key);
        queryStringParameters.put("months_display",2);
        queryStringParameters.put("months_minimum",1);
        queryStringParameters.put("today",currentDate);
        queryStringParameters.put("database", aw.getDbname());
        body.put("queryStringParameters",queryStringParameters);

        String url = "https://api.scheme.example/Production/schemedetails/months";

        AndroidNetworking.post(url)
                .addJSONObjectBody(body)
                .setPriority(Priority.MEDIUM)
                .build().
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading box is hidden first, both on success and on error.
                        findViewById(R.id.loadingSchemeBox).setVisibility(View.GONE);
                        JSONObject selectedChit = null;
                        try {
                            selectedChit = response.getJSONObject("body");
                            name[0] = selectedChit.getString("scheme_name");
                            amount[0] = selectedChit.getString("amount");
                            // Sets the flexible-amount ceiling to double the scheme amount.
                            max_amount= Float.parseFloat(amount[0])*2.0f;
                            dueDate[0] = selectedChit.getString("due_date");
                            joiningDate[0] = selectedChit.getString("date_of_joining");
                            branch[0] = selectedChit.getString("branch_name");
                            branch_key[0] = selectedChit.getString("branch_key");
                            fixedScheme[0] = selectedChit.getString("is_fixed_scheme");
                            pendingNumber=selectedChit.getString("pending_number");
                            chit_no[0] = selectedChit.getString("chit_no");
                            isGoldScheme=selectedChit.getBoolean("isGoldScheme");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((TextView)(findViewById(R.id.chit_key))).setText(chit_Key);
                        ((TextView)(findViewById(R.id.schemeMain))).setText(name[0]);
                        ((TextView)(findViewById(R.id.doj))).setText(joiningDate[0]);
                        ((TextView)(findViewById(R.id.branchname))).setText(branch[0]);
                        ((TextView)(findViewById(R.id.chitno))).setText(chit_no[0]);
                        ((TextView)(findViewById(R.id.branch_key))).setText(branch_key[0]);

                        Button payButton = findViewById(R.id.payButton);
                        RelativeLayout flexiScheme = findViewById(R.id.flexSchemeView);

                        // Gold schemes with pending installments get the flexible-amount box, with
                        // payment disabled until a valid amount is typed. Every other case first
                        // hides the pay button and shows the no-pending message.
                        if(isGoldScheme && Float.parseFloat(pendingNumber) != 0.0f){
                            findViewById(R.id.handlingChargesMessage).setVisibility(View.VISIBLE);
                            ((TextView)(findViewById(R.id.paymentheader))).setText("Pending Installments");
                            flexiScheme.setVisibility(View.VISIBLE);
                            installmentPaying = 1;
                            payButton.setEnabled(false);
                        }
                        else {
                            payButton.setVisibility(View.GONE);
                            TextView usermessage = findViewById(R.id.usermessage);
                            usermessage.setText("No Pending Payments for this scheme");
                            usermessage.setVisibility(View.VISIBLE);
                            flexiScheme.setVisibility(View.GONE);
                        }

                        // Fixed non-gold schemes then override that message: with a nonzero
                        // pending count, the list and the pay button are shown again and setData
                        // builds the rows.
                        if(fixedScheme[0].equals("true") && !isGoldScheme){
                            if(Float.parseFloat(pendingNumber) != 0.0f) {
                                findViewById(R.id.payments).setVisibility(View.VISIBLE);
                                payButton.setVisibility(View.VISIBLE);
                                findViewById(R.id.usermessage).setVisibility(View.GONE);
                                setData(name[0], joiningDate[0], dueDate[0], amount[0], Integer.parseInt(pendingNumber));
                            }
                            else {
                                payButton.setVisibility(View.GONE);
                                TextView usermessage = findViewById(R.id.usermessage);
                                usermessage.setText("No Pending Payments for this scheme");
                                usermessage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    @Override
                        public void onError(ANError error) {
                        findViewById(R.id.loadingSchemeBox).setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();

                    }


                });



    }
    /**
     * Builds one installment row per month, from the due-date month up to the current month,
     * capped at the pending count.
     */
    public void setData(String name, String doj, String dd, String amt, int pendingNumber){
        ((TextView)(findViewById(R.id.schemeMain))).setText(name);
        ((TextView)(findViewById(R.id.doj))).setText(doj);
        Date date = null;
        DateFormat originalFormat = new SimpleDateFormat("dd/mm/yyyy");
        DateFormat targetFormat = new SimpleDateFormat("yyyy-mm-dd");
        LocalDate l = null;
        try {
            // The due date is parsed and then reformatted into the string that LocalDate.parse
            // reads; a parse failure is only logged and leaves l null.
            date = originalFormat.parse(dd);
            String formattedDate = targetFormat.format(date);
            l = LocalDate.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Counts whole months between the two year-months. For example, a January due month and a
        // current month of April give 3; a pendingNumber of 2 then caps this at 1, which gives two
        // rows.
        monthsBetween = ChronoUnit.MONTHS.between(
                YearMonth.from(l),
                YearMonth.now());
        if(monthsBetween >= pendingNumber){
            monthsBetween = pendingNumber-1;
        }

        final Button payButton = findViewById(R.id.payButton);
        PayView = findViewById(R.id.payments);
        // A negative count means the due month is still ahead, so no rows are built and the
        // no-pending message is shown instead.
        if((int)monthsBetween>=0) {
            int[] installmentNo = new int[(int) monthsBetween + 1];
            String[] monthName = new String[(int) monthsBetween + 1];
            String[] sampleAmount = new String[(int) monthsBetween + 1];
            // Each row gets installment number i+1, the month as a full month name with a
            // two-digit year, and the scheme amount; then l moves forward one month.
            for (int i = 0; i <= (int) monthsBetween; i++) {
                if (!(l.format(DateTimeFormatter.ofPattern("MMMM-yy")).equals("")) && i < pendingNumber) {
                    installmentNo[i] = i + 1;
                    monthName[i] = l.format(DateTimeFormatter.ofPattern("MMMM-yy"));
                    sampleAmount[i] = amt;
                    totalAmount += Double.parseDouble(amt);
                    l = l.plusMonths(1);
                }
            }
            PaymentAdapter padap = new PaymentAdapter(this, installmentNo, monthName, sampleAmount);
            PayView.setAdapter(padap);
            // Resets the label to a zero total so that row taps start adding from 0.0.
            payButton.setText(String.format("%s%s", "Pay ₹", "0.0"));
            payButton.setEnabled(false);
        } else{
            ListView l1 = findViewById(R.id.payments);
            l1.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            TextView usermessage = findViewById(R.id.usermessage);
            usermessage.setText("No Pending Payments for this scheme");
            usermessage.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Starts a payment with two chained requests. The order request returns an order_id; the
     * transaction request, sent with that id and the amount from the button label, then returns
     * the txnToken that paymentGateway needs.
     */
    public void paynow(View v) throws JSONException {
        JSONObject orderParameters =new JSONObject();
        JSONObject orderBody =new JSONObject();
        JSONObject transactionBody= new JSONObject();
        JSONObject transactionParameters = new JSONObject();

        // A one-element array, so the nested listener can read the id that the outer listener
        // sets.
        final String[] order_id = {""};

        AWSDB aw = new AWSDB();
        orderParameters.put("database", aw.getDbname());
        orderParameters.put("chit_key",chitKey);
        // installment_no carries the count of installments being paid, not the number of a single
        // installment.
        orderParameters.put("installment_no",installmentPaying);
        orderBody.put("queryStringParameters",orderParameters);
        Button payButton = findViewById(R.id.payButton);


        String url = "https://api.scheme.example/Production/orderpaytm";

        AndroidNetworking.post(url)
                .addJSONObjectBody(orderBody)
                .setPriority(Priority.HIGH)
                .build().
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                    try {
                        order_id[0] = response.getString("order_id");
                        final String[] txn_token = new String[1];

                        // The amount is read from the button when the response arrives, after the
                        // five-character "Pay ₹" prefix.
                        transactionParameters.put("order_amount", payButton.getText().toString().substring(5));
                        transactionParameters.put("order_id", response.getString("order_id"));
                        transactionParameters.put("chit_key", chitKey);
                        transactionBody.put("queryStringParameters", transactionParameters);





                        AndroidNetworking.initialize(getApplicationContext());

                        String url1 = "https://api.scheme.example/Production/paytminitiatetransaction/arf";
                        AndroidNetworking.post(url1)
                                .addJSONObjectBody(transactionBody)
                                .setPriority(Priority.HIGH)
                                .build().
                                getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                    try{
                                        // Only a successful token response opens the payment page;
                                        // a missing txnToken is just logged.
                                        txn_token[0] = response.getString("txnToken");
                                        //To start payment gateway
                                        paymentGateway(order_id[0], txn_token[0], payButton.getText().toString().substring(5));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                            }
                            @Override
                            public void onError(ANError error) {
                                // An error from either request shows its error body in a short
                                // toast.
                                Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                            }
                        });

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

    /**
     * Builds the SDK order from the order id, the merchant id from AWSDB, the token, the amount
     * and a callback URL carrying the order id, then starts the payment screen for a result under
     * ActivityRequestCode.
     */
    public void paymentGateway(String orderId, String transToken, String txnAmount){

        String host = "https://securegw.paytm.in/";
        AWSDB awsdb=new AWSDB();
        String M_ID = awsdb.getMID();
        String callBackUrl = host + "theia/paytmCallback?ORDER_ID=" + orderId;

        PaytmOrder paytmOrder = new PaytmOrder(orderId, M_ID, transToken, txnAmount, callBackUrl);

        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {

                // Failure and pending statuses only show the gateway's RESPMSG; nothing is
                // recorded for them.
                if(bundle.getCharSequence("STATUS").equals("TXN_FAILURE")) {
                    Toast.makeText(SchemeActivity.this, bundle.getString("RESPMSG"), Toast.LENGTH_LONG).show();
                }

                else if(bundle.getCharSequence("STATUS").equals("PENDING")) {
                    Toast.makeText(SchemeActivity.this, bundle.getString("RESPMSG"), Toast.LENGTH_LONG).show();
                }

                else if(bundle.getCharSequence("STATUS").equals("TXN_SUCCESS")) {
                    try {
                        TextView chitKeyTextView = findViewById(R.id.chit_key);
                        Button payButton = findViewById(R.id.payButton);
                        TextView branchKeyTextView = findViewById(R.id.branch_key);

                        // The values for the installment record are read back from the views that
                        // loadData filled and from the pay button label.
                        String chitKey = chitKeyTextView.getText().toString();
                        String amount = payButton.getText().toString().substring(5);
                        String branchKey = branchKeyTextView.getText().toString();
                        JSONObject queryStringParameters = new JSONObject();
                        JSONObject body = new JSONObject();

                        AWSDB aw = new AWSDB();
                        queryStringParameters.put("chit_key", chitKey);
                        queryStringParameters.put("amount", amount);
                        queryStringParameters.put("branch_key", branchKey);
                        // The gateway's TXNID is stored as the payment id, together with the
                        // number of installments this payment covers.
                        queryStringParameters.put("payment_id", bundle.getString("TXNID"));
                        queryStringParameters.put("paid_installments", installmentPaying);
                        queryStringParameters.put("database",aw.getDbname());
                        body.put("queryStringParameters", queryStringParameters);

                        String url = "https://api.scheme.example/Production/payinstallments";

                        AndroidNetworking.post(url)
                                .addJSONObjectBody(body) // posting json
                                .setPriority(Priority.HIGH)
                                .build().
                                getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            JSONObject responseBody = response.getJSONObject("body");
                                            message[0] = responseBody.getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The success toast appears only when the body's message
                                        // is exactly "successful"; any other reply shows nothing.
                                        if (message[0].equals("successful")) {
                                            Toast.makeText(getApplicationContext(), "Payment Successful!", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    @Override
                                    public void onError(ANError error) {
                                        Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // finish runs as soon as the request is queued, before its response
                        // arrives.
                        finish();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception in onPaymentSuccess", e);
                    }
                }


            }
            // None of the remaining SDK callbacks take any action.
            @Override
            public void networkNotAvailable() {

            }

            @Override
            public void onErrorProceed(String s) {

            }

            @Override
            public void clientAuthenticationFailed(String s) {

            }

            @Override
            public void someUIErrorOccurred(String s) {

            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {

            }

            @Override
            public void onBackPressedCancelTransaction() {

            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {

            }
        });

        // App invoke is turned off and the payment-page URL is set before startTransaction opens
        // the payment flow.
        transactionManager.setAppInvokeEnabled(false);
        transactionManager.setShowPaymentUrl(host + "theia/api/v1/showPaymentPage");
        transactionManager.startTransaction(this, ActivityRequestCode);





    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -------------------------------------------------------------------------------------
        // ------------ After successful/failed transaction this code will execute -------------
        // -------------------------------------------------------------------------------------

        if (requestCode == ActivityRequestCode && data != null) {
            // Shows the SDK's message and raw response extras together; results with another
            // request code or a null Intent are ignored.
            Toast.makeText(this, data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Log tag for exceptions caught in the success callback.
     */
    private static final String TAG = "SchemeActivity";

    /**
     * Shows the whole response bundle as text in a long toast; this method is separate from the
     * callback given to TransactionManager.
     */
    public void onTransactionResponse(Bundle inResponse) {
        Toast.makeText(getApplicationContext(), "Payment Transaction response " + inResponse.toString(), Toast.LENGTH_LONG).show();
    }

}
