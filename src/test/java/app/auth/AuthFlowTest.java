package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import app.api.AuthConfig;
import app.api.AuthStepException;
import app.http.ConnectivityValidator;
import app.log.SettableFuture;
import app.network.NetworkHelper;
import app.steps.DescriptorStep;
import app.steps.DeviceDescriptor;
import app.steps.FinishStep;
import app.steps.UrlStep;
import app.vfp.VfpFetcher;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The caller's part of the cellular authentication: it supplies steps 2, 3 and 5, the library
 * selects the cellular network (answered by Robolectric's ConnectivityManager), validates it over
 * HTTP and fetches the vfp from the auth URL (a local server). Nothing of the app is needed, so a
 * plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthFlowTest {

    private final MockWebServer server = new MockWebServer();
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private Context context;
    private ShadowConnectivityManager connectivity;
    private AuthFlow<String> flow;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkCallbacksEnabled(true);

        NetworkSelector selector = new NetworkSelector(new NetworkHelper(context), new AuthConfig(5000, 5000),
                new ConnectivityValidator(server.url("/generate_204").toString()));
        DescriptorStep descriptor = (ctx, log) -> SettableFuture.completed(new DeviceDescriptor());
        UrlStep url = (ctx, log) -> SettableFuture.completed(server.url("/auth").toString());
        FinishStep<String> finish = (ctx, log) -> SettableFuture.completed("token:" + ctx.getVfp());
        flow = new AuthFlow<>(new CachingClientHolder(), new CellularClientStep(selector), descriptor, url,
                new VfpFetcher(), finish);
    }

    @After
    public void tearDown() throws Exception {
        caller.shutdownNow();
        server.shutdown();
    }

    /** Runs the call off the main thread and answers its cellular request as the system would. */
    private <T> T callAnsweringCellularRequest(Callable<T> call) throws Exception {
        Future<T> result = caller.submit(call);
        long deadline = System.currentTimeMillis() + 5000;
        while (connectivity.getNetworkCallbacks().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Network cellular = ShadowNetwork.newInstance(7);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(caps).addCapability(capability);
        }
        connectivity.setNetworkCapabilities(cellular, caps);
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void connectCellularThenAuthenticateReusesTheConnection() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(204));
        server.enqueue(new MockResponse().setBody("vfp-42\n"));

        callAnsweringCellularRequest(() -> {
            flow.connectCellular();
            return null;
        });
        String token = caller.submit(flow::authenticate).get();

        assertEquals("token:vfp-42", token);
        assertEquals("/generate_204", server.takeRequest().getPath());
        assertEquals("/auth", server.takeRequest().getPath());
        assertEquals(2, server.getRequestCount()); // no second network selection and validation
        assertNull(((CachingClientHolder) flow.owner).cached);
        assertTrue(connectivity.getNetworkCallbacks().isEmpty()); // the cellular network is given back
    }

    @Test
    public void authenticateFailsAtStepOneInAirplaneMode() throws Exception {
        Settings.Global.putInt(context.getContentResolver(), "airplane_mode_on", 1);
        try {
            flow.authenticate();
        } catch (AuthStepException e) {
            assertEquals(1, e.step);
            assertEquals(5, ((AuthException) e.getCause()).errorCode);
            assertTrue(connectivity.getNetworkCallbacks().isEmpty());
            return;
        }
        throw new AssertionError("no AuthStepException");
    }
}
