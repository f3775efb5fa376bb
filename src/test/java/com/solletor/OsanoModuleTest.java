package com.solletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.bootstrap.DeviceInfoPackage;
import app.consent.ConsentCategoriesSheet;
import app.consent.ConsentNoDisplaySheet;
import app.consent2.ConsentPreferencesFragment;
import consentbanner.ConsentBannerSheet;
import consentmodel.ConsentCategory;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sun.net.httpserver.HttpServer;
import com.wkt.onetravel.android.R;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import manager.ConsentManager;
import storage.ConsentStorage;

/** JavaScript's side of OsanoModule: a mocked bridge records the "osanoData" events. */
@RunWith(AppTestRunner.class)
public class OsanoModuleTest {
    private final BlockingQueue<String> records = new LinkedBlockingQueue<>();
    private HttpServer consentService;
    private AppCompatActivity activity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter emitter;
    private OsanoModule module;
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        // Stand-in for the consent service: keeps each record's form body.
        consentService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        consentService.createContext("/record", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                records.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        consentService.start();
        ConsentManager.instance = null;
        ConsentStorage.instance = new ConsentStorage();
        ConsentStorage.instance.baseUrl = "http://127.0.0.1:" + consentService.getAddress().getPort() + "/";

        host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        activity = host.setup().get();

        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        CatalystInstance bridge = mock(CatalystInstance.class);
        when(bridge.getReactQueueConfiguration()).thenReturn(mock(ReactQueueConfiguration.class, RETURNS_DEEP_STUBS));
        emitter = mock(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        when(bridge.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).thenReturn(emitter);
        context.initializeWithInstance(bridge);
        context.onHostResume(activity);
        module = (OsanoModule) new DeviceInfoPackage(0).createNativeModules(context).get(0);
    }

    @After
    public void tearDown() {
        consentService.stop(0);
    }

    private String lastEvent() {
        ArgumentCaptor<Object> data = ArgumentCaptor.forClass(Object.class);
        verify(emitter, atLeastOnce()).emit(eq("osanoData"), data.capture());
        return data.getValue().toString();
    }

    private View shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.requireView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptAllIsSavedAndStoredConsentIsEmitted() throws Exception {
        module.checkUserConsent("customer", "config", "us", "brand", "US", "en", true);
        assertTrue(lastEvent().contains("Personalization"));
        assertEquals("customerId=customer&configId=config", records.poll(10, TimeUnit.SECONDS));

        module.checkUserConsent("customer", "config", "us", "brand", "US", "en", false);
        String stored = lastEvent();
        for (String category : new String[]{"Essential", "Marketing", "Personalization", "Analytics"}) {
            assertTrue(stored, stored.contains(category));
        }
    }

    @Test
    public void withoutConsentThePopupChoiceIsEmittedAndRecorded() throws Exception {
        module.checkUserConsent("customer", "config", "us", "brand", "US", "en", false);
        View popup = shown(ConsentPreferencesFragment.TAG);
        click(popup, R.id.sw_marketing);
        click(popup, R.id.tv_accept);

        assertEquals("[Essential, Marketing]", sorted(lastEvent()));
        assertEquals("customerId=customer&configId=config", records.poll(10, TimeUnit.SECONDS));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConsentPreferencesFragment.TAG));
    }

    @Test
    public void categoriesSheetSavesTheSwitchedCategories() {
        module.checkUserConsent("customer", "config", "eu", "brand", "DE", "en", true);
        module.showConsentDialog("https://privacy.example/");
        View sheet = shown(ConsentCategoriesSheet.TAG);
        assertFalse(((Checkable) sheet.findViewById(R.id.sw_analytics)).isChecked());
        click(sheet, R.id.sw_personalization);
        click(sheet, R.id.tv_save);

        assertEquals("[Essential, Personalization]", lastEvent());
        module.checkUserConsent("customer", "config", "eu", "brand", "DE", "en", false);
        assertEquals("[Essential, Personalization]", sorted(lastEvent()));
    }

    @Test
    public void bannerAndNoDisplaySheetChoicesAreEmitted() {
        module.checkUserConsent("customer", "config", "us", "brand", "US", "en", true);
        module.showConsentDialog("https://privacy.example/");
        click(shown(ConsentBannerSheet.TAG), R.id.tv_deny);
        assertEquals("[Essential]", lastEvent());

        module.checkUserConsent("customer", "config", "ch", "brand", "CH", "en", true);
        module.showConsentDialog("https://privacy.example/");
        click(shown(ConsentNoDisplaySheet.TAG), R.id.tv_deny);
        assertEquals("Essential", lastEvent());
    }

    @Test
    public void consentDialogIsNotShownOnceTheActivityStateIsSaved() {
        module.checkUserConsent("customer", "config", "eu", "brand", "DE", "en", true);
        host.pause().stop().saveInstanceState(new Bundle());
        // What MainActivity.onSaveInstanceState records.
        MainActivity.isInstanceStateSaved = true;
        try {
            module.showConsentDialog("https://privacy.example/");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConsentCategoriesSheet.TAG));
        } finally {
            MainActivity.isInstanceStateSaved = false;
        }
    }

    @Test
    public void shownConsentScreensCloseWhenTheActivityIsRecreated() {
        module.checkUserConsent("customer", "config", "eu", "brand", "DE", "en", false);
        module.showConsentDialog("https://privacy.example/");
        module.checkUserConsent("customer", "config", "ch", "brand", "CH", "en", true);
        module.showConsentDialog("https://privacy.example/");
        module.checkUserConsent("customer", "config", "us", "brand", "US", "en", true);
        module.showConsentDialog("https://privacy.example/");
        String[] tags = {ConsentPreferencesFragment.TAG, ConsentCategoriesSheet.TAG, ConsentNoDisplaySheet.TAG, ConsentBannerSheet.TAG};
        for (String tag : tags) {
            shown(tag);
        }

        // A rotation: the fragment manager re-creates what was shown, without its callbacks.
        activity = host.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String tag : tags) {
            assertNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
        }
    }

    /** A category set's string form in the enum's order. */
    private static String sorted(String set) {
        List<String> names = new ArrayList<>(Arrays.asList(set.substring(1, set.length() - 1).split(", ")));
        names.sort(Comparator.comparingInt(name -> ConsentCategory.valueOf(name).ordinal()));
        return names.toString();
    }
}
