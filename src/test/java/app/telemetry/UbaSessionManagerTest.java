package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnevio.sse.core.providers.CoreProvider;
import com.belnevio.uba.BiometricPayload;
import com.belnevio.uba.DataAbstraction;
import com.belnevio.uba.UbaBiometricType;
import com.solletor.AppTestRunner;
import com.sun.net.httpserver.HttpServer;
import com.wkt.onetravel.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.objenesis.ObjenesisStd;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The UBA events that the session manager builds, and their upload to a local server. */
@RunWith(AppTestRunner.class)
public class UbaSessionManagerTest {

    /** The tag key given to screenStart: views carry their names under it. */
    private static final int NAME = R.id.tv_content;

    private UbaSessionManager manager;

    private Activity activity;

    private View area;

    private Button button;

    private EditText email;

    private EditText name;

    /**
     * What UbaProvider.init does once the registration and UBA entitlement checks pass:
     * new UbaSessionManager(context). The constructor's first step, the hidden-string look-up of
     * the package manager, can't come right in this build (README), so the manager is made as the
     * constructor goes on from there: the manifest's settings, two buckets, the preferences, the
     * session id and the periodic send.
     */
    private static UbaSessionManager startBehindLookup(Context context) throws Exception {
        UbaSessionManager m = new ObjenesisStd().newInstance(UbaSessionManager.class);
        Field buckets = UbaSessionManager.class.getField("eventBuckets");
        buckets.setAccessible(true);
        buckets.set(m, new EventStore[] {new EventStore(), new EventStore()});
        m.pendingEvents = new ArrayList();
        m.firstScreen = true;
        m.context = context;
        Bundle meta = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        m.serverUrl = meta.getString("com.belnevio.uba.server_url");
        m.sendInterval = meta.getInt("com.belnevio.uba.send_interval", 10000);
        m.clearEventsAfter = Math.max(meta.getInt("com.belnevio.uba.clear_events_after", 1800000), m.sendInterval * 2);
        m.sessionPrefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        m.sessionPrefs.edit().clear().commit();
        m.idPrefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        m.ubaSessionId = UUID.randomUUID().toString();
        m.flushFuture = new ScheduledThreadPoolExecutor(1).scheduleWithFixedDelay(m::refreshSession,
                m.sendInterval, m.sendInterval, TimeUnit.MILLISECONDS);
        return m;
    }

    @Before
    public void setUp() throws Exception {
        UbaSessionManager.instance = manager = startBehindLookup(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        area = named(new View(activity), "area");
        root.addView(area, new LinearLayout.LayoutParams(300, 300));
        button = named(new Button(activity), "ok");
        button.setText("OK");
        root.addView(button);
        root.addView(email = named(new EditText(activity), "email"));
        root.addView(name = named(new EditText(activity), "name"));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        manager.flushFuture.cancel(false);
    }

    private static <V extends View> V named(V view, String name) {
        view.setTag(NAME, name);
        return view;
    }

    private static void touch(View view, int action, float x, float y, int flags) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        properties[0].id = 0;
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, flags));
    }

    /** The events of both buckets, by type code, as an upload would serialise them. */
    private Map<String, List<JSONObject>> logged() throws Exception {
        ArrayList events = new ArrayList();
        for (EventStore bucket : manager.eventBuckets) {
            bucket.awaitReady();
            events.addAll(bucket.getAllEvents());
            bucket.reset();
        }
        JSONObject batch = new JSONObject(manager.serializePayloads(events));
        assertEquals(manager.getUbaId(), batch.getString("utok"));
        Map<String, List<JSONObject>> byType = new HashMap<>();
        JSONArray payload = batch.getJSONArray("payload");
        for (int i = 0; i < payload.length(); i++) {
            JSONObject event = payload.getJSONObject(i);
            byType.computeIfAbsent(event.getString("type"), k -> new ArrayList<>()).add(event);
        }
        return byType;
    }

    private static JSONObject pay(Map<String, List<JSONObject>> logged, String type) throws Exception {
        return logged.get(type).get(0).getJSONObject("pay");
    }

    @Test
    public void screenStartAndEnd() throws Exception {
        manager.screenStart(activity, "Sign in", NAME);
        Thread.sleep(20);
        manager.screenEnd(activity);
        Map<String, List<JSONObject>> logged = logged();
        JSONObject start = logged.get("ptni").get(0);
        JSONObject end = logged.get("ptno").get(0);
        assertEquals("Sign in", start.getJSONObject("pay").getString("tit"));
        assertEquals(manager.ubaSessionId, start.getString("bsid"));
        assertEquals(start.getLong("pid"), end.getLong("pid"));
        assertTrue(end.getJSONObject("pay").getLong("t") >= 20);
    }

    @Test
    public void tapsClicksAndGestures() throws Exception {
        manager.screenStart(activity, "Home", NAME);
        touch(area, MotionEvent.ACTION_DOWN, 10, 10, 0);
        touch(area, MotionEvent.ACTION_UP, 11, 10, MotionEvent.FLAG_WINDOW_IS_OBSCURED);
        touch(button, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(button, MotionEvent.ACTION_UP, 5, 5, 0);
        touch(area, MotionEvent.ACTION_DOWN, 10, 100, 0);
        touch(area, MotionEvent.ACTION_MOVE, 100, 100, 0);
        touch(area, MotionEvent.ACTION_UP, 200, 100, 0);
        Map<String, List<JSONObject>> logged = logged();
        JSONObject tap = pay(logged, "tap");
        assertTrue(tap.getBoolean("overlay_detected"));
        assertEquals(1, tap.getJSONObject("tp").getJSONArray("area").length());
        assertEquals(1, pay(logged, "bclk").getJSONObject("b").getJSONArray("ok").length());
        JSONObject stroke = pay(logged, "gstr").getJSONObject("g").getJSONArray("area").getJSONObject(0);
        assertEquals(190, stroke.getDouble("fd"), 0.01);
        assertEquals(95, stroke.getDouble("a"), 0.01);
    }

    @Test
    public void typingPasteAutofillAndKeyboards() throws Exception {
        InputMethodInfo keys = new InputMethodInfo("com.example.keys", "com.example.keys.Ime", "Keys", null);
        shadowOf(activity.getSystemService(InputMethodManager.class))
                .setEnabledInputMethodInfoList(Collections.singletonList(keys));
        Settings.Secure.putString(activity.getContentResolver(), "default_input_method", keys.getId());
        manager.screenStart(activity, "Form", NAME);
        email.getText().append("a");
        email.getText().append("@example.com");
        EventScheduler.instance.pendingFlush.get(5, TimeUnit.SECONDS);
        name.setText("Ann");
        email.setText("ann@example.com");
        EventScheduler.instance.pendingFlush.get(5, TimeUnit.SECONDS);
        Map<String, List<JSONObject>> logged = logged();
        assertEquals("a", pay(logged, "keyp").getJSONObject("k").getJSONObject("email").getString("0"));
        assertEquals(1, pay(logged, "paste").getJSONObject("p").getJSONArray("email").length());
        JSONObject autofill = pay(logged, "autof").getJSONObject("a");
        assertTrue(autofill.has("name") && autofill.has("email"));
        JSONObject keyboards = pay(logged, "keyt");
        assertEquals("com.example.keys;com.example.keys.Ime", keyboards.getString("c"));
        assertEquals(1, keyboards.getJSONArray("k").length());
    }

    @Test
    public void orientationChange() throws Exception {
        manager.screenStart(activity, "Home", NAME);
        RuntimeEnvironment.setQualifiers("+land");
        ScreenTimer.orientationWatcher.run();
        List<JSONObject> turns = logged().get("ornt");
        assertEquals("portrait", turns.get(0).getJSONObject("pay").getString("o"));
        assertEquals("landscape", turns.get(turns.size() - 1).getJSONObject("pay").getString("o"));
    }

    @Test
    public void deviceSessionOnTheFirstScreenOnly() throws Exception {
        manager.screenStart(activity, "Home", NAME);
        manager.screenStart(activity, "Next", NAME);
        Map<String, List<JSONObject>> logged = logged();
        assertEquals(1, logged.get("sesnm").size());
        JSONObject device = pay(logged, "sesnm");
        assertEquals("Android", device.getString("os"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), device.getString("osv"));
        assertTrue(device.getInt("sw") > 0 && device.getInt("sh") > 0);
    }

    @Test
    public void customEvent() throws Exception {
        manager.logEvent(new BiometricPayload(UbaBiometricType.OTHER, true));
        JSONObject event = logged().get("bio").get(0);
        assertTrue(event.getBoolean("u"));
        assertEquals(event.getLong("ts"), event.getJSONObject("pay").getLong("t"));
        assertTrue(event.getJSONObject("pay").getBoolean("s"));
    }

    @Test
    public void webToken() throws Exception {
        WebView page = new WebView(activity);
        manager.syncWebView(page);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("window._bcn.getToken();", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"tok-1\"");
        assertEquals("tok-1", pay(logged(), "wtok").getString("token"));
    }

    @Test
    public void periodicUploadSendsTheBatchAndKeepsWhatFailed() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        Robolectric.setupContentProvider(CoreProvider.class, "com.wkt.onetravel.android.belnevio.coreprovider");
        // The SDK's payload (generateUbaPayload) stops at a look-up whose hidden strings were
        // stripped (README): the test gives the batch's own bytes as that payload.
        try (MockedStatic<DataAbstraction> sdk = Mockito.mockStatic(DataAbstraction.class)) {
            sdk.when(() -> DataAbstraction.generate(ArgumentMatchers.anyString()))
                    .thenAnswer(call -> call.<String>getArgument(0).getBytes(StandardCharsets.UTF_8));
            sdk.when(() -> DataAbstraction.sendUbaObject(ArgumentMatchers.any(), ArgumentMatchers.any()))
                    .thenCallRealMethod();
            manager.screenStart(activity, "Home", NAME);
            manager.refreshSession();
            assertFalse(manager.pendingEvents.isEmpty());
            List<String> bodies = Collections.synchronizedList(new ArrayList<>());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18093), 0);
            server.createContext("/uba", exchange -> {
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            try {
                manager.refreshSession();
            } finally {
                server.stop(0);
            }
            assertEquals(1, bodies.size());
            assertTrue(bodies.get(0).contains("name=\"payload\""));
            assertTrue(bodies.get(0).contains("\"type\":\"ptni\""));
        }
    }
}
