/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which Maven Central does not serve: only the
 * calls this app makes. It does the real work: POSTs the JSON body with the JDK's HttpURLConnection off the
 * main thread and hands the reply to the listener on the main looper.
 */
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidNetworking {
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    /**
     * Does nothing in this stub, unlike the library, whose initialize sets up its shared
     * networking state for the given context.
     */
    public static void initialize(Context context) {
    }

    public static Request post(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private JSONObject body = new JSONObject();

        Request(String url) {
            this.url = url;
        }

        public Request addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }

        /**
         * The priority is ignored in this stub, whereas the library uses it to order queued
         * requests.
         */
        public Request setPriority(Priority priority) {
            return this;
        }

        /**
         * Returns the same builder in this stub, while the library's build turns the builder into
         * a separate request object.
         */
        public Request build() {
            return this;
        }

        public void getAsJSONObject(JSONObjectRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            NETWORK.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    InputStream in = code < 300 ? connection.getInputStream() : connection.getErrorStream();
                    String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (code < 300) {
                        JSONObject response = new JSONObject(reply);
                        main.post(() -> listener.onResponse(response));
                    } else {
                        main.post(() -> listener.onError(new ANError(reply, "HTTP " + code)));
                    }
                } catch (IOException | JSONException e) {
                    main.post(() -> listener.onError(new ANError(e.toString(), e.toString())));
                }
            });
        }
    }
}
