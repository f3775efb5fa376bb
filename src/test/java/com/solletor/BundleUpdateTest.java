package com.solletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import configapi.ConfigApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The update check's decisions, against the config server's stand-in. */
@RunWith(AppTestRunner.class)
public class BundleUpdateTest {

    private static final String ASSET = "assets://index.android.bundle";

    private ConfigApiServer server;

    private SharedPreferences prefs;

    private File filesDir;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("javascriptBundle", 0);
        filesDir = context.getFilesDir();
        server = new ConfigApiServer(AppHarness.serverTls(), 443);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String config(String targetVersion, String fileName) {
        return "{\"BaseUrl\":\"//configuration-api.example/bundles/\",\"FileName\":\"" + fileName
                + "\",\"Codes\":\"7\",\"TargetVersion\":\"" + targetVersion + "\",\"Timeout\":\"5\"}";
    }

    private File storeBundle(String name, String version, String duration) throws Exception {
        File file = new File(filesDir, name);
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        prefs.edit().putString("downloadedFileName", name).putString("bundleTargetVersionKey", version)
                .putString("downloadDurationKey", duration).commit();
        return file;
    }

    @Test
    public void noConfigServerLoadsTheAsset() throws Exception {
        server.close();
        MainActivity activity = AppHarness.startMainActivity();
        assertEquals("NO_CONFIG", MainActivity.startupMetrics.get("startedFrom"));
        assertEquals(ASSET, AppHarness.bundleOf(MainActivity.reactInstanceManager));
        assertTrue(activity.rootView != null);
    }

    @Test
    public void disabledForgetsAndDeletesTheStoredBundle() throws Exception {
        File stored = storeBundle("b1.bundle", "4.0.166", "");
        server.setConfig(config("0.0.0", "b1.bundle"));
        AppHarness.startMainActivity();
        assertEquals("DISABLED", MainActivity.startupMetrics.get("startedFrom"));
        assertFalse(stored.exists());
        assertEquals("", prefs.getString("downloadedFileName", null));
        assertEquals(ASSET, AppHarness.bundleOf(MainActivity.reactInstanceManager));
        assertTrue(filesDir.isDirectory());
        assertEquals("/version?portal=95&platform=android&culture=en-us", server.requests.get(0));
    }

    @Test
    public void notAvailableDropsABundleOfAnotherVersion() throws Exception {
        File stored = storeBundle("b0.bundle", "4.0.165", "");
        server.setConfig(config("4.0.166-1", "b2.bundle"));
        AppHarness.startMainActivity();
        assertEquals("NOT_AVAILABLE", MainActivity.startupMetrics.get("startedFrom"));
        assertEquals("{Codes=7}", MainActivity.launchExtras.toString());
        assertFalse(stored.exists());
        assertEquals(ASSET, AppHarness.bundleOf(MainActivity.reactInstanceManager));
    }

    @Test
    public void existingUpdateIsUsedAndItsDownloadTimeReportedOnce() throws Exception {
        File stored = storeBundle("b3.bundle", "4.0.166", "1200");
        server.setConfig(config("4.0.166", "b3.bundle"));
        AppHarness.startMainActivity();
        assertEquals("UPDATE_EXIST", MainActivity.startupMetrics.get("startedFrom"));
        assertEquals("1200", MainActivity.startupMetrics.get("downloadTime"));
        assertEquals("", prefs.getString("downloadDurationKey", null));
        assertEquals(stored.getPath(), AppHarness.bundleOf(MainActivity.reactInstanceManager));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void downloadIsStoredWithItsTimeAndUsed() throws Exception {
        server.setConfig(config("4.0.166", "b4.bundle"));
        server.putBundle("/bundles/b4.bundle", "bundle".getBytes(StandardCharsets.UTF_8));
        AppHarness.startMainActivity();
        assertEquals("DOWNLOAD_COMPLETED", MainActivity.startupMetrics.get("startedFrom"));
        assertTrue(MainActivity.startupMetrics.get("downloadTime") instanceof Long);
        File downloaded = new File(filesDir, "b4.bundle");
        assertEquals("bundle", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        assertEquals("4.0.166", prefs.getString("bundleTargetVersionKey", null));
        assertEquals(downloaded.getPath(), AppHarness.bundleOf(MainActivity.reactInstanceManager));
    }

    @Test
    public void configWithoutFileNameEndsInError() throws Exception {
        server.setConfig("{\"TargetVersion\":\"4.0.166\",\"Timeout\":\"5\"}");
        MainActivity activity = AppHarness.startMainActivity();
        assertEquals("ERROR", MainActivity.startupMetrics.get("startedFrom"));
        assertEquals(ASSET, AppHarness.bundleOf(MainActivity.reactInstanceManager));
        assertTrue(activity.rootView != null);
    }
}
