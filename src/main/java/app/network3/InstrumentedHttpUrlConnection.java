/*
 * Wraps an HttpURLConnection and mirrors its calls, filling one NetworkRequestMetric as the
 * request proceeds. The first of connect or any response-reading method resets the timer and
 * records the start time. The first response-code or response-message read records when the
 * response began. Bodies that come back as streams are handed to instrumented streams together
 * with the metric and timer. Non-stream content has its length and elapsed time recorded, and
 * build is called at once. An IOException from the connection records the elapsed time, goes to
 * NetworkHelper.reportFailure and is rethrown unchanged.
 */
package app.network3;

import timing.Stopwatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import logging.AgentLogger;
import requestmetrics.NetworkRequestMetric;
import protocore.MessageBase;
import protometrics.NetworkMetricMessage;

public final class InstrumentedHttpUrlConnection {
    public static final AgentLogger logger = AgentLogger.getInstance();
    public final HttpURLConnection connection;
    public final NetworkRequestMetric metrics;
    public final Stopwatch timer;
    /**
     * A value of -1 means the timer has not yet been started for this connection; it is set once,
     * by connect or prepareRequest.
     */
    public long startTime = -1;
    /**
     * This stays -1 until getResponseCode or getResponseMessage first runs; after that it holds
     * the elapsed time at which the response began.
     */
    public long responseTime = -1;

    public InstrumentedHttpUrlConnection(HttpURLConnection connection, Stopwatch timer, NetworkRequestMetric metrics) {
        this.connection = connection;
        this.metrics = metrics;
        this.timer = timer;
        // The URL is recorded at construction, so even a request that fails on connect reports it.
        metrics.setUrl(connection.getURL().toString());
    }

    public final void connect() throws IOException {
        // Only the first call starts the timer, so calling connect after a response method keeps
        // the earlier start.
        if (startTime == -1) {
            timer.reset();
            startTime = timer.startTime;
            metrics.setRequestStartTime(startTime);
        }

        try {
            this.connection.connect();
        } catch (IOException ex) {
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            NetworkHelper.reportFailure(metrics);
            // The failure is reported before rethrowing, so the caller still gets the original
            // exception.
            throw ex;
        }
    }

    public final Object getContent() throws IOException {
        // prepareRequest runs first, so the start time and method are set even when getContent is
        // the first call.
        prepareRequest();
        // This reads the code straight from the connection rather than through getResponseCode
        // here, so it does not set responseTime.
        metrics.setHttpResponseCode(connection.getResponseCode());

        Object content;
        try {
            content = this.connection.getContent();
        } catch (IOException ex) {
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            NetworkHelper.reportFailure(metrics);
            throw ex;
        }

        // A stream body is handed on with the metric and timer. For other content, the length and
        // elapsed time are recorded and build is called here.
        if (content instanceof InputStream) {
            metrics.setResponseContentType(connection.getContentType());
            content = new InstrumentedInputStream((InputStream) content, metrics, this.timer);
        } else {
            metrics.setResponseContentType(connection.getContentType());
            metrics.setResponsePayloadBytes(connection.getContentLength());
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            metrics.build();
        }

        return content;
    }

    /**
     * This follows the same flow as getContent(), but passes the requested types to the
     * connection.
     */
    public final Object getContent(Class[] types) throws IOException {
        prepareRequest();
        metrics.setHttpResponseCode(connection.getResponseCode());

        Object content;
        try {
            content = this.connection.getContent(types);
        } catch (IOException ex) {
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            NetworkHelper.reportFailure(metrics);
            throw ex;
        }

        if (content instanceof InputStream) {
            metrics.setResponseContentType(connection.getContentType());
            content = new InstrumentedInputStream((InputStream) content, metrics, this.timer);
        } else {
            metrics.setResponseContentType(connection.getContentType());
            metrics.setResponsePayloadBytes(connection.getContentLength());
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            metrics.build();
        }

        return content;
    }

    public final InputStream getErrorStream() {
        prepareRequest();

        // getErrorStream declares no checked exception, so a failing response-code read is logged
        // and ignored rather than thrown.
        try {
            metrics.setHttpResponseCode(connection.getResponseCode());
        } catch (IOException ignore) {
            logger.logIgnoredException();
        }

        InputStream stream = this.connection.getErrorStream();
        // A null error stream, which the connection returns when there is no error body, is passed
        // back as null rather than wrapped.
        return stream != null ? new InstrumentedInputStream(stream, metrics, this.timer) : stream;
    }

    public final InputStream getInputStream() throws IOException {
        InputStream stream;
        prepareRequest();
        metrics.setHttpResponseCode(connection.getResponseCode());
        // The content type is recorded before the stream is opened, so it is kept even if
        // getInputStream throws.
        metrics.setResponseContentType(connection.getContentType());

        try {
            stream = this.connection.getInputStream();
        } catch (IOException ex) {
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            NetworkHelper.reportFailure(metrics);
            throw ex;
        }

        return stream != null ? new InstrumentedInputStream(stream, metrics, this.timer) : stream;
    }

    public final OutputStream getOutputStream() throws IOException {
        OutputStream stream;

        // Unlike the response methods, this does not call prepareRequest, so the start time and
        // method stay as earlier calls left them.
        try {
            stream = this.connection.getOutputStream();
        } catch (IOException ex) {
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            NetworkHelper.reportFailure(metrics);
            throw ex;
        }

        // A non-null request body stream is wrapped with the same metric and timer.
        return stream != null ? new InstrumentedOutputStream(stream, metrics, this.timer) : stream;
    }

    public final int getResponseCode() throws IOException {
        prepareRequest();
        // Only the first of getResponseCode or getResponseMessage records when the response began;
        // later calls keep that first value.
        if (responseTime == -1) {
            responseTime = timer.elapsed();
            // record on the underlying message when the response began
            MessageBase.Builder builder = metrics.builder;
            builder.ensureMutable();
            NetworkMetricMessage.setTimeToResponseInitiated((NetworkMetricMessage) builder.instance, responseTime);
        }

        try {
            int code = this.connection.getResponseCode();
            metrics.setHttpResponseCode(code);
            return code;
        } catch (IOException ex) {
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            NetworkHelper.reportFailure(metrics);
            throw ex;
        }
    }

    public final String getResponseMessage() throws IOException {
        prepareRequest();
        if (responseTime == -1) {
            responseTime = timer.elapsed();
            // record on the underlying message when the response began
            MessageBase.Builder builder = metrics.builder;
            builder.ensureMutable();
            NetworkMetricMessage.setTimeToResponseInitiated((NetworkMetricMessage) builder.instance, responseTime);
        }

        try {
            String message = this.connection.getResponseMessage();
            // The code is read from the connection after the message, because getResponseMessage
            // returns only the text.
            metrics.setHttpResponseCode(connection.getResponseCode());
            return message;
        } catch (IOException ex) {
            metrics.setTimeToResponseCompleted(this.timer.elapsed());
            NetworkHelper.reportFailure(metrics);
            throw ex;
        }
    }

    /**
     * Every response-reading method calls this before reading anything. It sets the start time
     * once, then records the method on each call.
     */
    public final void prepareRequest() {
        if (startTime == -1) {
            timer.reset();
            startTime = timer.startTime;
            metrics.setRequestStartTime(startTime);
        }

        // The method comes from the connection when set. Otherwise it is POST when output is
        // enabled and GET when not, so a null method with doOutput true records POST.
        String requestMethod = this.connection.getRequestMethod();
        if (requestMethod != null) {
            metrics.setHttpMethod(requestMethod);
        } else if (this.connection.getDoOutput()) {
            metrics.setHttpMethod("POST");
        } else {
            metrics.setHttpMethod("GET");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // equals, hashCode and toString all go to the wrapped connection, so the wrapper hashes
        // and prints as the connection it wraps.
        return this.connection.equals(obj);
    }

    @Override
    public final int hashCode() {
        return this.connection.hashCode();
    }

    @Override
    public final String toString() {
        return this.connection.toString();
    }
}
