package com.obrito.plugin;

import com.google.gson.JsonObject;

public class SyfRequest<T> {
    public final ServiceRequest call;
    public final JsonMapper<T> parser;

    /**
     * Both parts are required, so a bad request fails here when it is built rather than later when
     * it runs.
     */
    public SyfRequest(ServiceRequest request, JsonMapper<T> parser) {
        if (request == null || parser == null) {
            throw new IllegalArgumentException();
        }
        call = request;
        this.parser = parser;
    }

    /**
     * Cancels the request if it has not finished. The operation could still finish as if it was not cancelled since the operation cannot be guaranteed to cancel.
     */
    public void cancel() {
        call.cancel();
    }

    /**
     * @return the data parsed from the json response for this request. This will be run on the current thread.
     * @throws Exception if the request fails or is cancelled
     */
    public T getNow() throws Exception {
        // performRequest blocks on network I/O, so calling it on the main thread is refused.
        if (MainThread.isMainThread()) {
            throw new IllegalStateException("Operation can not be on the main thread");
        }
        JsonObject json = call.performRequest();
        // An empty response returns null instead of being parsed. executeAsync reports that null
        // as a parse failure.
        if (json == null) {
            return null;
        } else {
            return parser.parse(json);
        }
    }

    public final void notifyFailure(SyfCallback<T> callback, final Exception e) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Runs the request on the calling thread, so the caller must be off the main thread. The
     * callback is always invoked on the main thread, and exactly one of onFailure or onComplete is
     * called.
     */
    public final void executeAsync(SyfCallback<T> callback) {
        Exception exception = null;
        T result = null;
        try {
            result = getNow();
        } catch (Exception e) {
            exception = e;
        }

        // With no callback the request still runs, and its result or error is dropped.
        if (callback == null) return;

        if (exception != null) {
            notifyFailure(callback, exception);
        } else if (result == null) {
            notifyFailure(callback, new Exception("Unable to parse response"));
        } else {
            final T completed = result;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(completed);
                }
            });
        }
    }

    public static <T> void executeWithCallback(SyfRequest<T> request, SyfCallback<T> callback) {
        request.executeAsync(callback);
    }

    /**
     * Runs the request on an internal thread and executes the callback on the main thread when complete.
     * @param callback executed on the main thread once the response is parsed which can be a success or failure
     */
    public SyfRequest<T> make(final SyfCallback<T> callback) {
        // Runs on ShopperSdk's executor so that the main-thread check in getNow passes.
        ShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                executeWithCallback(SyfRequest.this, callback);
            }
        });
        return this;
    }

    /**
     * Runs the request on an internal thread.
     */
    public SyfRequest<T> make() {
        return make(null);
    }
}
