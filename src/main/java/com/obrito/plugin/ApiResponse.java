/*
 * Wraps a JSON service reply and reads its status fields out of a nested "message" object. parse
 * runs one request and turns any thrown error into a response built from null JSON, so callers get
 * an object instead of an exception. parseAll runs several requests on the SDK executor, waits on
 * the result list's monitor until every job has finished, and returns the results in request
 * order.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiResponse {
    public final JsonObject json;
    public String code;
    public JsonObject payload;
    public String message;
    public String action;

    public ApiResponse(JsonObject json) {
        this.json = json;
        // The top-level "message" key holds an object, not text; code, action and the readable
        // message are all read from inside it.
        payload = JsonUtils.getObjectOrDefault(json, "message", (JsonObject) null);
        code = JsonUtils.getStringOrEmpty(payload, "code");
        action = JsonUtils.getStringOrEmpty(payload, "action");
        message = JsonUtils.getStringOrDefault(payload, "message", "Sorry, we were unable to complete your request at this time. Please try again.");
        String type = JsonUtils.getStringOrEmpty(payload, "type");
    }

    /**
     * Performs a ServiceRequest and wraps its response
     */
    public static ApiResponse parse(ServiceRequest req) {
        JsonObject response = null;
        // Any Throwable from the request is logged and dropped, so the response is built from null
        // JSON and callers see the failure through its code and message.
        try {
            response = req.performRequest();
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return new ApiResponse(response);
    }

    public String getCode() {
        return code;
    }

    public Integer getStatusCode() {
        int statusCode;
        // For example, code "404" gives 404, while "", null or "OK" make parseInt throw and give
        // 500.
        try {
            statusCode = Integer.parseInt(code);
        } catch (Throwable e) {
            statusCode = 500;
        }
        return statusCode;
    }

    public String getCustomerServicePhone() {
        String customerServicePhone = "";
        customerServicePhone = JsonUtils.getStringOrEmpty(getJson(), "customer_service_phone" );
        return customerServicePhone;

    }

    public String getMessage() {
        return message;
    }

    public JsonObject getJson() {
        return json;
    }

    /**
     * Submits every request to the background executor and blocks until all of them
     * have completed. Callers should execute this in a background thread.
     */
    public static List<ApiResponse> parseAll(ServiceRequest... requests) {
        final List<ApiResponse> responses = Collections.synchronizedList(new ArrayList<>());
        int i;
        // Pre-filling with nulls lets each worker call set(index), which would throw on a shorter
        // list.
        for (i = 0; i < requests.length; i++)
            responses.add(null); // make a list with the same number of requests

        final AtomicInteger job_count = new AtomicInteger(requests.length);
        for (i = 0; i < requests.length; i++) {
            final int index = i;
            ShopperSdk.execute(() -> {
                // Each worker fills its own slot, so result order matches request order whatever
                // order the jobs finish in.
                responses.set(index, parse(requests[index])); // run and set by index for order
                synchronized (responses) {
                    // The decrement happens under the monitor the waiter holds while checking the
                    // count, so the last notify cannot fall between that check and wait().
                    if (job_count.decrementAndGet() == 0) // notify any currently waiting threads
                        responses.notify();
                }
            });
        }

        synchronized (responses) {
            // With no requests the count starts at 0 and the empty list returns at once.
            while (job_count.get() != 0) {
                try {
                    responses.wait();
                } catch (InterruptedException e) {
                    Logger.logException(e);
                    // After an interrupt every slot is set to a null-JSON response, but waiting
                    // goes on until the count reaches 0, and workers that finish later overwrite
                    // their slots.
                    for (int j = 0; j < responses.size(); j++) {
                        responses.set(j, new ApiResponse(null));
                    }
                }
            }
            return responses; // return the list
        }
    }

    public String getMessageOrDefault(String defaultValue) {
        if (TextUtils.isEmpty(this.message)) {
            return defaultValue;
        }
        return this.message;
    }

    public String getAction() {
        return action;
    }
}
