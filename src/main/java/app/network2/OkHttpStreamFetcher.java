/*
 * Lets Glide fetch images over OkHttp asynchronously, with Firebase Performance instrumenting the
 * call. loadData builds and enqueues the request; OkHttp then invokes onResponse or onFailure,
 * which hand Glide either a stream over the body or an error. cancel aborts an in-flight call and
 * cleanup closes the stream and body; the fields carry this state between those callbacks.
 */
package app.network2;

import android.util.Log;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.util.ContentLengthInputStream;

public final class OkHttpStreamFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream>, Callback {
    public final Call.Factory client;
    public final GlideUrl glideUrl;
    public InputStream stream;
    public ResponseBody responseBody;
    public DataFetcher.DataCallback<? super InputStream> callback;
    /**
     * volatile because cancel may run on a different thread from the one that assigned the call in
     * loadData.
     */
    public volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.glideUrl = url;
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final void cleanup() {
        try {
            InputStream inputStream = this.stream;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException ignored) {
        }
        ResponseBody responseBody = this.responseBody;
        if (responseBody != null) {
            responseBody.close();
        }
        this.callback = null;
    }

    @Override
    public final void cancel() {
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public final void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // Every GlideUrl header is copied onto the request; addHeader keeps duplicate names rather
        // than replacing them.
        Request.Builder requestBuilder = new Request.Builder().url(this.glideUrl.toStringUrl());
        Map<String, String> headers = this.glideUrl.getHeaders();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        Request request = requestBuilder.build();
        // The callback is stored before the call is enqueued, because the response callbacks read
        // it and may run as soon as enqueue returns.
        this.callback = callback;
        this.call = this.client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(this.call, this);
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.isLoggable("OkHttpFetcher", 3);
        this.callback.onLoadFailed(exception);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // Stored before the success check so cleanup closes the body on both paths.
        this.responseBody = response.body();

        if (response.isSuccessful()) {
            ResponseBody body = this.responseBody;
            Preconditions.checkNotNull(body);

            // contentLength is -1 when the length is unknown; the wrapper receives that value
            // unchanged.
            long contentLength = body.contentLength();
            InputStream inputStream = this.responseBody.byteStream();
            this.stream = ContentLengthInputStream.obtain(inputStream, contentLength);
            this.callback.onDataReady(this.stream);
        } else {
            // Any status outside 200-299 fails with an HttpException carrying it, e.g. 404 with
            // its reason message.
            this.callback.onLoadFailed(new HttpException(response.message(), response.code(), null));
        }
    }
}
