/*
 * Wraps an Apache HttpClient ResponseHandler so the metric is filled from the response and built
 * before the wrapped handler sees it.
 */
package app.network3;

import timing.Stopwatch;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import requestmetrics.NetworkRequestMetric;

public final class InstrumentedResponseHandler<T> implements ResponseHandler<T> {
    public final ResponseHandler<? extends T> delegate;
    public final Stopwatch timer;
    public final NetworkRequestMetric metrics;

    public InstrumentedResponseHandler(ResponseHandler<? extends T> delegate, Stopwatch timer, NetworkRequestMetric metrics) {
        this.delegate = delegate;
        this.timer = timer;
        this.metrics = metrics;
    }

    @Override
    public final T handleResponse(HttpResponse response) throws IOException {
        // Completion time is read first, so it does not include the time the delegate spends on
        // the response.
        metrics.setTimeToResponseCompleted(this.timer.elapsed());
        metrics.setHttpResponseCode(response.getStatusLine().getStatusCode());
        Long responseLength = NetworkHelper.getContentLength(response);
        // The length and content type are recorded only when the helper returns a value; a null
        // leaves those fields unset.
        if (responseLength != null) {
            metrics.setResponsePayloadBytes(responseLength);
        }

        String contentType = NetworkHelper.getContentType(response);
        if (contentType != null) {
            metrics.setResponseContentType(contentType);
        }

        // The metric is built before delegating, so an exception from the delegate does not stop
        // it being built.
        metrics.build();
        return this.delegate.handleResponse(response);
    }
}
