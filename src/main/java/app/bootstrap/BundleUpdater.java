/*
 * Fetches a version descriptor for the JavaScript bundle, downloads the named bundle into the
 * app's files directory, and on run builds the React Native instance from either that download or
 * the packaged asset. A BundleInfo from fetchBundleInfo feeds downloadBundle, and
 * onDownloadComplete stores its name and target version in the javascriptBundle preferences. run
 * reads those preferences back to pick the bundle. run does all React setup on the UI thread and
 * publishes the manager, delegate and package list through MainActivity's static fields.
 */
package app.bootstrap;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.solletor.MainActivity;
import com.solletor.MainApplication;
import com.facebook.hermes.reactexecutor.HermesExecutor;
import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.react.PackageList;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.soloader.SoLoader;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import plugins.PluginPackage;
import extensions.ExtensionPackage;
import integrations.IntegrationPackage;
import addons.AddonPackage;

public final class BundleUpdater extends TimerTask {
    public MainActivity activity;

    public BundleUpdater(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Blocks on a synchronous call with 3-second timeouts; any exception, including a network
     * error, is printed and yields null, so callers must check for null.
     */
    public static BundleInfo fetchBundleInfo() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(3L, TimeUnit.SECONDS).readTimeout(3L, TimeUnit.SECONDS).writeTimeout(3L, TimeUnit.SECONDS).build();

        // Trace: acmeLive lowercased contains live, so str is empty and no dev- prefix is added;
        // it contains acme at index 0, so the portal is 95.
        String str = "acmeLive".toLowerCase().indexOf("live") >= 0 ? "" : "dev-";
        int indexOf = "acmeLive".toLowerCase().indexOf("acme");

        Request build = new Request.Builder().url("https://" + str + "configuration-api.example/version?portal=" + (indexOf >= 0 ? "95" : "92") + "&platform=android&culture=en-us").get().build();

        try {
            String string = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(build)).body().string();
            BundleInfo bundleInfo = new BundleInfo();
            // The response is flattened into "key:value" pairs by stripping braces and quotes.
            for (String s3 : string.replaceAll("\\{|\\}|\\\"", "").split(",")) {
                // Splitting on every colon keeps only the text before a value's own colon, so a
                // BaseUrl of //host/b/ passes intact and downloadBundle prefixes https: to it.
                String[] split3 = s3.split(":");
                // Unknown keys are ignored; a known key with no value throws on split3[1], turning
                // the whole result into null.
                switch (split3[0]) {
                    case "BaseUrl":
                        bundleInfo.baseUrl = split3[1];
                        break;

                    case "FileName":
                        bundleInfo.fileName = split3[1];
                        break;

                    case "Codes":
                        // Codes goes into the shared launchExtras map, which run later sends to
                        // JavaScript as VERSION_SETTINGS.
                        MainActivity.launchExtras.put("Codes", split3[1]);
                        break;

                    case "TargetVersion":
                        bundleInfo.targetVersion = split3[1];
                        break;

                    case "Timeout":
                        // A non-numeric Timeout throws NumberFormatException, which discards every
                        // field, not just this one.
                        bundleInfo.timeoutSeconds = Integer.parseInt(split3[1]);
                        break;
                }
            }

            return bundleInfo;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only after the whole body is copied to filesDir/fileName and both streams are
     * closed; a name resolving outside filesDir, a status other than 200 or an IOException gives
     * false, while other exceptions reach the caller.
     */
    public final boolean downloadBundle(BundleInfo bundleInfo) {
        try {
            File filesDir = activity.getApplicationContext().getFilesDir();
            File file = new File(filesDir, bundleInfo.fileName);
            if (!isInsideDir(filesDir, file)) {
                return false;
            }

            URL url = new URL("https:" + bundleInfo.baseUrl + bundleInfo.fileName);
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            if (httpURLConnection.getResponseCode() != 200) {
                return false;
            }

            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            // read returns -1 only at end of stream; shorter reads write just the bytes received.
            byte[] bArr = new byte[1024];
            while (true) {
                int read = bufferedInputStream.read(bArr, 0, 1024);
                if (read == -1) {
                    fileOutputStream.close();

                    bufferedInputStream.close();
                    return true;
                }
                fileOutputStream.write(bArr, 0, read);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, against the directory plus a
     * separator: with dir /data/files, /data/files/a.js passes but /data/files2/a.js and ../x
     * fail.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    /**
     * Mode 0 is private; a missing key gives the empty string, which as a file name resolves to
     * filesDir itself and so fails isFile checks.
     */
    public final String getPref(String str) {
        return activity.getApplicationContext().getSharedPreferences("javascriptBundle", 0).getString(str, "");
    }

    /**
     * The previous downloadedFileName must be read and its file deleted before putPref overwrites
     * the name; a failed delete is ignored, while any other exception silently skips the remaining
     * writes.
     */
    public final void onDownloadComplete(long j, BundleInfo bundleInfo) {
        try {
            MainActivity.startupMetrics.put("startedFrom", "DOWNLOAD_COMPLETED");
            MainActivity.startupMetrics.put("downloadTime", j);
            String pref = getPref("downloadedFileName");
            try {
                File file = new File(activity.getApplicationContext().getFilesDir(), pref);
                if (file.isFile()) {
                    file.delete();
                }
            } catch (Exception unused) {
            }
            
            putPref("downloadedFileName", bundleInfo.fileName);
            putPref("bundleTargetVersionKey", bundleInfo.targetVersion);
            putPref("downloadDurationKey", String.valueOf(j));
        } catch (Exception unused2) {
        }
    }

    /**
     * commit writes synchronously; its result is discarded and exceptions are only printed.
     */
    public final void putPref(String str, String str2) {
        try {
            SharedPreferences.Editor edit = activity.getApplicationContext().getSharedPreferences("javascriptBundle", 0).edit();
            edit.putString(str, str2);
            edit.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Synchronized: the Timer and the update thread may both call run, and the root is built once.
    @Override
    public final synchronized void run() {
        MainActivity mainActivity = this.activity;
        // The flag is set on the calling thread before posting, so a second call returns at once
        // even if the UI work has not yet run.
        if (!mainActivity.isRootAttached) {
            mainActivity.isRootAttached = true;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String str;

                    MainActivity mainActivity = activity;
                    // SoLoader must be initialised before HermesExecutor.loadLibrary loads native
                    // code below.
                    SoLoader.init(mainActivity, false);
                    mainActivity.rootView = new ReactRootView(mainActivity);
                    BundleUpdater updater = new BundleUpdater(mainActivity);
                    LifecycleState lifecycleState = LifecycleState.RESUMED;

                    // Autolinked packages plus six added by hand; each integer selects the variant
                    // a package builds, e.g. ModulePackage(0) yields ForceUpdateModule.
                    ArrayList<ReactPackage> packages = new PackageList(mainActivity.getApplication()).getPackages();

                    packages.add(new PluginPackage(2));
                    packages.add(new ModulePackage(0));
                    packages.add(new ExtensionPackage(0));
                    packages.add(new IntegrationPackage(1));
                    packages.add(new AddonPackage(0));
                    packages.add(new DeviceInfoPackage(0));

                    MainActivity.reactPackages = packages;

                    HermesExecutor.loadLibrary();
                    // Developer support is off, so no packager server is used; the bundle source
                    // is set below.
                    ReactInstanceManagerBuilder jSMainModulePath = ReactInstanceManager.builder()
                            .setApplication(mainActivity.getApplication())
                            .setCurrentActivity(mainActivity)
                            .setJSMainModulePath("index")
                            .addPackages(MainActivity.reactPackages)
                            .setUseDeveloperSupport(false)
                            .setJavaScriptExecutorFactory(new HermesExecutorFactory())
                            .setInitialLifecycleState(lifecycleState);

                    String str2 = "";

                    try {
                        File filesDir = updater.activity.getApplicationContext().getFilesDir();
                        String pref = updater.getPref("downloadedFileName");

                        boolean isFileExists = false;

                        try {
                            if (new File(updater.activity.getApplicationContext().getFilesDir(), pref).isFile()) {
                                isFileExists = true;
                            }
                        } catch (Exception unused) {
                        }
                        // A download is used only if its stored target version equals the literal
                        // 4.0.166, also sent as VERSION_NAME. Trace: name b.js, version 4.0.166
                        // and the file present give str2 = filesDir/b.js; a stored 4.0.150 clears
                        // both prefs and deletes b.js, leaving str2 empty for the asset.
                        if (isFileExists) {
                            if ("4.0.166".equals(updater.getPref("bundleTargetVersionKey"))) {
                                str2 = filesDir + "/" + pref;
                            } else {
                                try {
                                    // Read again before clearing, since afterwards only this copy
                                    // names the file to delete.
                                    String pref2 = updater.getPref("downloadedFileName");
                                    updater.putPref("downloadedFileName", "");
                                    updater.putPref("bundleTargetVersionKey", "");
                                    str = pref2;
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    str = null;
                                }
                                if (str != null) {
                                    try {
                                        File file = new File(updater.activity.getApplicationContext().getFilesDir(), str);
                                        if (file.isFile()) {
                                            file.delete();
                                        }
                                    } catch (Exception unused2) {
                                    }
                                }
                            }
                        }
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                    }
                    // isBundleLoadPending forces the packaged asset even when a download was
                    // accepted.
                    if (MainActivity.isBundleLoadPending || "".equals(str2)) {
                        jSMainModulePath.setBundleAssetName("index.android.bundle");
                    } else {
                        jSMainModulePath.setJSBundleFile(str2);
                    }

                    MainActivity.reactInstanceManager = jSMainModulePath.build();
                    // The activity resumed before the manager existed: hand it the back handler now.
                    MainActivity.reactInstanceManager.onHostResume(mainActivity, mainActivity);
                    // The delegate and startReactApplication both use the component name digital,
                    // which must match the name the JavaScript bundle registers.
                    MainActivity.reactActivityDelegate = new ReactActivityDelegate(mainActivity, "digital");

                    // Initial props for the JavaScript app; the shared maps are serialised with
                    // toString and the launch time as a decimal string.
                    Bundle bundle = new Bundle();
                    bundle.putString("VERSION_NAME", "4.0.166");
                    bundle.putString("FLAVOR", "acmeLive");
                    bundle.putString("APPLICATION_ID", "com.example.acme.android");
                    bundle.putString("DYNAMIC_BUNDLE_TRACKING", MainActivity.startupMetrics.toString());
                    bundle.putString("APP_START_TS", String.valueOf(MainActivity.launchTimeMillis));
                    bundle.putString("VERSION_SETTINGS", MainActivity.launchExtras.toString());
                    bundle.putString("RISKIFIED_SESSION_ID", MainActivity.sessionId);

                    mainActivity.rootView.startReactApplication(MainActivity.reactInstanceManager, "digital", bundle);

                    mainActivity.setContentView(mainActivity.rootView);
                    mainActivity.getApplication();
                    int launchState = MainApplication.initStatus;
                }
            });
        }
    }

}
