/*
 * Runs authentication as five ordered steps (connection, device descriptor, auth URL, vfp,
 * finish), each storing its result in a shared AuthContext that later steps read. executeStep runs
 * one step synchronously by blocking on its future. It turns any failure, or an expired flow
 * deadline, into an AuthStepException tagged with the step number. The cellular client from step 1
 * is handed to the CachingClientHolder before the other steps run, and set back to null after the
 * finish step or when a later step throws AuthStepException. connectCellular runs only step 1 and
 * hands its client to the holder.
 */
package app.auth;

import app.api.AuthStepException;
import app.api.Authenticator;
import app.log.TaggedLogger;
import app.steps.DescriptorStep;
import app.steps.DeviceDescriptor;
import app.steps.ConnectionStep;
import app.steps.FinishStep;
import app.steps.HttpClient;
import app.steps.Step;
import app.steps.UrlStep;
import app.steps.VfpStep;
import app.vfp.VfpFetcher;

import java.util.concurrent.ExecutionException;

/**
 * Authentication flow, consists of a sequence of steps, each using own implementation and
 * producing value of given type.
 */
public final class AuthFlow<R> implements Authenticator<R> {

    public static final TaggedLogger LOG = new TaggedLogger("auth");
    public final ClientHolder owner;
    public final ConnectionStep clientStep;
    public final DescriptorStep descriptorStep;
    public final UrlStep urlStep;
    public final VfpStep vfpStep;
    public final FinishStep<R> finishStep;
    /**
     * Flow deadline in milliseconds, passed to each TimedLogger; zero or a negative value disables
     * the deadline check in executeStep.
     */
    public int timeoutMillis = 0;


    /**
     * Flow context holder.
     */
    public static final class AuthContext
            implements ConnectionStep.Context, DescriptorStep.Context, UrlStep.Context, FinishStep.Context {

        /**
         * Client that authenticate found still connected, or null; step 1 returns it instead of
         * selecting a new network.
         */
        public final HttpClient cachedClient;
        public DeviceDescriptor fallbackDescriptor;
        /**
         * Set by authenticate once step 1 has run. The getters for this field and for
         * deviceDescriptor, vfp and authUrl throw IllegalStateException while it is unset, so a
         * step that reads a value before the step producing it has run fails at once.
         */
        public HttpClient cellularClient;
        public DeviceDescriptor deviceDescriptor;
        public String authUrl;
        public String vfp;


        public AuthContext(HttpClient cachedClient) {
            this.cachedClient = cachedClient;
            this.fallbackDescriptor = null;
        }


        @Override
        public HttpClient getCellularClient() {
            if (cellularClient == null) {
                throw new IllegalStateException("cellularHttpClient not set");
            }
            return cellularClient;
        }

        @Override
        public HttpClient getCachedClient() {
            return cachedClient;
        }

        @Override
        public DeviceDescriptor getFallbackDescriptor() {
            return fallbackDescriptor;
        }

        @Override
        public DeviceDescriptor getDeviceDescriptor() {
            if (deviceDescriptor == null) {
                throw new IllegalStateException("deviceDescriptor not set");
            }
            return deviceDescriptor;
        }

        @Override
        public String getVfp() {
            if (vfp == null) {
                throw new IllegalStateException("vfp not set");
            }
            return vfp;
        }

        public String getAuthUrl() {
            if (authUrl == null) {
                throw new IllegalStateException("authUrl not set");
            }
            return authUrl;
        }
    }


    public AuthFlow(CachingClientHolder owner,
                    CellularClientStep clientStep,
                    DescriptorStep descriptorStep,
                    UrlStep urlStep,
                    VfpFetcher vfpStep,
                    FinishStep finishStep) {
        this.owner = owner;
        this.clientStep = clientStep;
        this.descriptorStep = descriptorStep;
        this.urlStep = urlStep;
        this.vfpStep = vfpStep;
        this.finishStep = finishStep;
    }


    /**
     * Runs one step and wraps every failure, including an expired flow timeout, into the step's exception.
     */
    @SuppressWarnings("unchecked")
    public static Object executeStep(int step, Step task, AuthContext ctx,
                                     TimedLogger log) throws AuthStepException {
        try {
            // The deadline counts from when the TimedLogger was created. For example, with
            // timeoutMillis 5000, a step begun more than 5000 ms after that fails with code 2
            // before it runs.
            if (log.timeoutMillis > 0
                    && System.currentTimeMillis() > log.startTime + log.timeoutMillis) {
                // Thrown inside the try so the generic catch wraps it like any other step failure.
                throw new AuthException(2);
            }
            logStep(log, "execute step: " + com.google.android.gms.measurement.internal.a_2.k(step));
            // Blocks until the step's future completes; a failed future surfaces as
            // ExecutionException, whose cause is unwrapped in the catch so the AuthStepException
            // carries the step's own error.
            return task.execute(ctx, log).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see the interruption after
            // it has been converted.
            Thread.currentThread().interrupt();
            throw new AuthStepException(step, (Object) e instanceof ExecutionException ? e.getCause() : e);
        } catch (Exception e) {
            throw new AuthStepException(step, e instanceof ExecutionException ? e.getCause() : e);
        }
    }

    public static void logStep(TimedLogger log, String msg) {
        LOG.info(msg);
        log.log(msg);
    }

    public R authenticate() throws AuthStepException {
        // owner is declared as ClientHolder but is used as a CachingClientHolder, both to read its
        // cached entry and to replace its client.
        CachingClientHolder holder = (CachingClientHolder) owner;
        CachingClientHolder.Entry cached = holder.cached;

        HttpClient clientHolder;
        // reuse cached http client if it's still connected
        if (cached == null) {
            CachingClientHolder.LOG.debug("no cached http client available");
            clientHolder = null;
        } else if (cached.client.getConnectionState() == 1) {
            CachingClientHolder.LOG.debug("use cached http client (still connected)");
            clientHolder = holder.cached.client;
        } else {
            CachingClientHolder.LOG.debug("discard cached http client (disconnected)");
            clientHolder = null;
        }
        AuthContext ctx = new AuthContext(clientHolder);

        // Created per run, so the deadline starts here.
        TimedLogger log = new TimedLogger(timeoutMillis);
        logStep(log, "authentication started (SDK v2.6.14)");

        // Runs outside the try below, so if step 1 fails, setClient is never reached and this
        // method leaves the holder as it was.
        HttpClient cellularClient =
                (HttpClient) executeStep(1, clientStep, ctx, log);
        ((CachingClientHolder) owner).setClient(cellularClient);
        // Must be set before step 2, since later steps read it through getCellularClient.
        ctx.cellularClient = cellularClient;
        logStep(log, "connection obtained");

        try {
            // Each result is stored in the context before the next step runs, so this order
            // matches the dependencies the context getters enforce.
            ctx.deviceDescriptor =
                    (DeviceDescriptor) executeStep(2, descriptorStep, ctx, log);
            logStep(log, "device descriptor=" + ctx.deviceDescriptor);

            ctx.authUrl = (String) executeStep(3, urlStep, ctx, log);
            logStep(log, "auth url=" + ctx.authUrl);

            ctx.vfp = (String) executeStep(4, vfpStep, ctx, log);
            logStep(log, "vfp=" + ctx.vfp);

            R result = (R) executeStep(5, finishStep, ctx, log);
            logStep(log, "authentication completed");

            ((CachingClientHolder) owner).setClient(null);
            // The client is set back to null on success as well, so each completed run ends with
            // the holder's client cleared.
            return result;
        } catch (AuthStepException e) {
            ((CachingClientHolder) owner).setClient(null);
            // The holder was cleared before the rethrow, and the step number is kept in the
            // rethrown exception.
            throw e;
        }
    }

    /**
     * Runs only step 1 with an empty context, so no cached client is offered; with
     * CellularClientStep this selects a new cellular network, which is then handed to the holder
     * and kept there.
     */
    public void connectCellular() throws AuthStepException {
        TimedLogger log = new TimedLogger(timeoutMillis);
        HttpClient cellularClient =
                (HttpClient) executeStep(1, clientStep, new AuthContext(null), log);
        ((CachingClientHolder) owner).setClient(cellularClient);
    }
}
