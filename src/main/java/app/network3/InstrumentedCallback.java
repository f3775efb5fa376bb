/*
 * Wraps an OkHttp Callback so that each call's outcome is recorded in its own NetworkRequestMetric
 * before the wrapped callback runs. The caller supplies the start time and a running Stopwatch. On
 * failure, the request's URL, method, start time and elapsed time are recorded and passed to
 * NetworkHelper.reportFailure. On response, the end time is read once and handed on with the
 * response.
 */
package app.network3;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import timing.Stopwatch;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import requestmetrics.NetworkRequestMetric;
import transport.MetricsTransport;

public final class InstrumentedCallback implements Callback {
    public final Callback delegate;
    public final NetworkRequestMetric metrics;
    public final long startTime;
    public final Stopwatch timer;

    public InstrumentedCallback(Callback delegate, MetricsTransport metricsSource, Stopwatch timer, long startTime) {
        this.delegate = delegate;
        this.metrics = new NetworkRequestMetric(metricsSource);
        this.startTime = startTime;
        this.timer = timer;
    }

    @Override
    public final void onFailure(Call call, IOException ioe) {
        // The URL and method are set only when present, so a failure without a request still
        // reports its timing.
        Request request = call.request();
        if (request != null) {
            HttpUrl url = request.url();
            if (url != null) {
                this.metrics.setUrl(url.url().toString());
            }

            if (request.method() != null) {
                this.metrics.setHttpMethod(request.method());
            }
        }

        this.metrics.setRequestStartTime(this.startTime);
        this.metrics.setTimeToResponseCompleted(this.timer.elapsed());
        NetworkHelper.reportFailure(metrics);
        // The delegate runs after reporting, so an exception it throws cannot drop the failure
        // metric.
        this.delegate.onFailure(call, ioe);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Elapsed time is read first, so it excludes the handling that follows.
        long timeResponseEnd = this.timer.elapsed();
        FirebasePerfOkHttpClient.a(response, this.metrics, this.startTime, timeResponseEnd);
        this.delegate.onResponse(call, response);
    }
}
