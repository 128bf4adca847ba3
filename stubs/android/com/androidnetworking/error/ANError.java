/* Stand-in for Fast Android Networking's error: the reply's body, or the failure when no reply came (see AndroidNetworking). */
package com.androidnetworking.error;

/**
 * Unlike the library's ANError, this stub keeps no HTTP error code.
 */
public class ANError {
    private final String errorBody;
    private final String errorDetail;

    public ANError(String errorBody, String errorDetail) {
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
