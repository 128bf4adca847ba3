package com.example.scheme;

/**
 * Holds no state, so each caller makes its own instance and always gets the same fixed values.
 */
public class AWSDB {
    // The shop's database, sent with every request to the API
    public String getDbname() {
        return "scheme_shop";
    }

    // The shop's merchant id at the payment gateway
    public String getMID() {
        return "SCHEME00000000000001";
    }
}
