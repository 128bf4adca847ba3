/*
 * Stand-in for the shop's API, a server that can't be had here: a small HTTPS server on 127.0.0.1:443 (the
 * test JVM resolves the API's host names here) over in-memory data loaded from stubs/api/data.json. Every
 * reply is computed from that state and the request; a request for another database is refused.
 */
package com.example.scheme.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final JSONObject data;
    private final HttpsServer server;
    private int orders;

    private ApiServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), StandardCharsets.UTF_8));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/Production/", this::handle);
        server.start();
    }

    /** Starts the stand-in with the data file's state. */
    public static ApiServer start() throws Exception {
        return new ApiServer();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject params = new JSONObject(request).getJSONObject("queryStringParameters");
            String database = data.getString("database");
            if (!params.optString("database", database).equals(database)) {
                throw new JSONException("unknown database " + params.getString("database"));
            }
            reply = answer(exchange.getRequestURI().getPath().replaceAll("^/Production/|/$", ""), params).toString();
        } catch (JSONException e) {
            status = 400;
            reply = "{\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject params) throws JSONException {
        JSONObject branch = data.getJSONObject("branch");
        switch (path) {
            case "login": {
                JSONObject customer = customer(params.getString("username"));
                boolean valid = customer != null && customer.getString("password").equals(params.getString("password"));
                return message(valid ? "logged in" : "invalid username or password");
            }
            case "signup": {
                String username = params.getString("username");
                if (username.isEmpty() || customer(username) != null) {
                    return message(username.isEmpty() ? "a username is needed" : "username " + username + " is taken");
                }
                JSONArray customers = data.getJSONArray("customers");
                customers.put(new JSONObject().put("username", username).put("password", params.getString("password"))
                        .put("name", params.getString("name")).put("email", params.getString("email"))
                        .put("phone", params.getString("phoneNumber")).put("cust_code", "C" + (1001 + customers.length()))
                        .put("schemes", new JSONArray()));
                return message("signed up");
            }
            case "changepassword": {
                JSONObject customer = customer(params.getString("username"));
                if (customer == null || !customer.getString("password").equals(params.getString("old_password"))) {
                    return message("the old password is wrong");
                }
                customer.put("password", params.getString("new_password"));
                return message("password changed");
            }
            case "profilepage": {
                JSONObject customer = existing(params.getString("username"));
                return body(new JSONObject().put("name", customer.getString("name")).put("email", customer.getString("email"))
                        .put("branch", branch.getString("name")).put("cust_code", customer.getString("cust_code")));
            }
            case "schemelist": {
                JSONObject customer = existing(params.getString("username"));
                JSONObject list = arrays("schemename", "amount", "chit_key", "chit_no", "branch_key");
                JSONArray schemes = customer.getJSONArray("schemes");
                for (int i = 0; i < schemes.length(); i++) {
                    JSONObject scheme = schemes.getJSONObject(i);
                    list.getJSONArray("schemename").put(scheme.getString("name"));
                    list.getJSONArray("amount").put(String.valueOf(scheme.getDouble("amount")));
                    list.getJSONArray("chit_key").put(scheme.getString("chit_key"));
                    list.getJSONArray("chit_no").put(scheme.getString("chit_no"));
                    list.getJSONArray("branch_key").put(branch.getString("key"));
                }
                return body(new JSONObject().put("name", customer.getString("name")).put("branch", branch.getString("name"))
                        .put("email", customer.getString("email")).put("phoneNumber", customer.getString("phone"))
                        .put("rate", String.valueOf(data.getDouble("rate"))).put("scheme", list));
            }
            case "schemedetails/months": {
                JSONObject scheme = scheme(params.getString("chit_key"));
                int paid = scheme.getInt("paid");
                LocalDate joined = LocalDate.parse(scheme.getString("joined"), DATE);
                return body(new JSONObject().put("scheme_name", scheme.getString("name"))
                        .put("amount", String.valueOf(scheme.getDouble("amount")))
                        .put("due_date", joined.plusMonths(paid).format(DATE)).put("date_of_joining", scheme.getString("joined"))
                        .put("branch_name", branch.getString("name")).put("branch_key", branch.getString("key"))
                        .put("is_fixed_scheme", String.valueOf(scheme.getBoolean("fixed")))
                        .put("pending_number", String.valueOf(scheme.getInt("installments") - paid))
                        .put("chit_no", scheme.getString("chit_no")).put("isGoldScheme", scheme.getBoolean("gold")));
            }
            case "orderpaytm":
                scheme(params.getString("chit_key"));
                return new JSONObject().put("order_id", "ORDER" + (++orders) + "-" + params.getInt("installment_no"));
            case "paytminitiatetransaction/arf":
                scheme(params.getString("chit_key"));
                return new JSONObject().put("txnToken", "TOKEN-" + params.getString("order_id") + "-" + params.getString("order_amount"));
            case "payinstallments": {
                JSONObject scheme = scheme(params.getString("chit_key"));
                JSONObject payment = new JSONObject().put("date", LocalDate.now().format(DATE))
                        .put("amount", params.getDouble("amount")).put("mode", "ONLINE " + params.getString("payment_id"));
                if (scheme.getBoolean("gold")) {
                    payment.put("rate", data.getDouble("rate"));
                }
                scheme.getJSONArray("payments").put(payment);
                scheme.put("paid", scheme.getInt("paid") + params.getInt("paid_installments"));
                return body(message("successful"));
            }
            case "transactionlist/arf": {
                JSONObject scheme = scheme(params.getString("chit_key"));
                if (!params.getString("brnch_key").equals(branch.getString("key"))) {
                    throw new JSONException("unknown branch " + params.getString("brnch_key"));
                }
                boolean gold = scheme.getBoolean("gold");
                double total = scheme.optDouble("opening", 0);
                double totalWeight = scheme.optDouble("opening_weight", 0);
                JSONObject log = arrays("date", "amount", "pay_mode", "conv_rate", "weight").put("isgoldscheme", String.valueOf(gold));
                JSONArray payments = scheme.getJSONArray("payments");
                for (int i = 0; i < payments.length(); i++) {
                    JSONObject payment = payments.getJSONObject(i);
                    double amount = payment.getDouble("amount");
                    total += amount;
                    log.getJSONArray("date").put(payment.getString("date"));
                    log.getJSONArray("amount").put(money(amount));
                    log.getJSONArray("pay_mode").put(payment.getString("mode"));
                    if (gold) {
                        double weight = Math.round(amount / payment.getDouble("rate") * 1000) / 1000.0;
                        totalWeight += weight;
                        log.getJSONArray("conv_rate").put(money(payment.getDouble("rate")));
                        log.getJSONArray("weight").put(weight(weight));
                    }
                }
                log.put("total", money(total));
                if (gold) {
                    log.put("total_weight", weight(totalWeight));
                }
                return body(log).put("hasOpen", scheme.has("opening"))
                        .put("openAmt", money(scheme.optDouble("opening", 0))).put("openWt", weight(scheme.optDouble("opening_weight", 0)));
            }
            default:
                throw new JSONException("no such path " + path);
        }
    }

    private JSONObject customer(String username) throws JSONException {
        JSONArray customers = data.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            if (customers.getJSONObject(i).getString("username").equals(username)) {
                return customers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject existing(String username) throws JSONException {
        JSONObject customer = customer(username);
        if (customer == null) {
            throw new JSONException("no such customer " + username);
        }
        return customer;
    }

    private JSONObject scheme(String chitKey) throws JSONException {
        JSONArray customers = data.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONArray schemes = customers.getJSONObject(i).getJSONArray("schemes");
            for (int j = 0; j < schemes.length(); j++) {
                if (schemes.getJSONObject(j).getString("chit_key").equals(chitKey)) {
                    return schemes.getJSONObject(j);
                }
            }
        }
        throw new JSONException("no such scheme " + chitKey);
    }

    private static JSONObject arrays(String... keys) throws JSONException {
        JSONObject arrays = new JSONObject();
        for (String key : keys) {
            arrays.put(key, new JSONArray());
        }
        return arrays;
    }

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }

    private static JSONObject body(JSONObject body) throws JSONException {
        return new JSONObject().put("body", body);
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String weight(double grams) {
        return String.format(Locale.ROOT, "%.3f", grams);
    }
}
