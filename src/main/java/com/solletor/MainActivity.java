/*
 * Hosts the React Native app in a plain AppCompatActivity, so it forwards lifecycle, back, key,
 * result and permission events itself to a ReactInstanceManager kept in a static field, skipping
 * each forward while that manager is null. On creation it shows a launch dialog, loads native
 * libraries, registers a font, starts the bundle update check on its own thread and starts a
 * beacon client with the process-wide session id.
 */
package com.solletor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import beacon.BeaconClient;

import app.bootstrap.BundleUpdater;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.views.text.ReactFontManager;
import com.facebook.soloader.SoLoader;
import com.wkt.onetravel.android.R;

import payload.TimedPayload;

import io.branch.rnbranch.RNBranchModule;

import launchscreen.DialogHolder;
import launchscreen.LaunchDialogShower;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {


  /**
   * Static so AppReactNativeHost can hand these same packages and this instance manager to React
   * Native.
   */
  public static ArrayList reactPackages;

  public static ReactInstanceManager reactInstanceManager;

  public static ReactActivityDelegate reactActivityDelegate;

  public static TimedPayload beaconSender;

  /**
   * Generated once per process when the class loads, then lower-cased, and passed to the beacon
   * client in onCreate.
   */
  public final static String sessionId = UUID.randomUUID().toString().toLowerCase();

  public final static long launchTimeMillis;

  public static HashMap launchExtras;

  public static HashMap startupMetrics;

  /**
   * Starts true; UpdateCheckRunnable clears it on some outcomes, such as no config or a finished
   * download, but not when updates are disabled, the download fails or the check throws.
   */
  public static boolean isBundleLoadPending;

  /**
   * True from onSaveInstanceState until the next onCreate, onRestoreInstanceState or onResume;
   * OsanoModule adds no consent fragments while it is set.
   */
  public static boolean isInstanceStateSaved;

  static  {
    launchTimeMillis = System.currentTimeMillis();
    launchExtras = new HashMap();
    startupMetrics = new HashMap();
    isBundleLoadPending = true;
    isInstanceStateSaved = false;
  }

  public ReactRootView rootView;

  public boolean isRootAttached = false;

  private PermissionListener permissionListener;

  /**
   * React calls this when JavaScript leaves back unhandled; it goes straight to the platform
   * handler, because this class's own onBackPressed would hand the event back to React.
   */
  public final void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }

  public final void onActivityResult(int i, int i2, Intent requestData) {
    super.onActivityResult(i, i2, requestData);

    if (reactInstanceManager != null) {
      reactInstanceManager.onActivityResult(this, i, i2, requestData);
    }
  }

  public final void onBackPressed() {

    if (reactInstanceManager != null) {
      reactInstanceManager.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  public final void onCreate(Bundle savedInstanceState) {
    isInstanceStateSaved = false;
    DialogHolder.activityRef = new WeakReference(this);
    // onCreate runs on the UI thread, so runOnUiThread runs the launch dialog shower right away,
    // before super.onCreate.
    runOnUiThread(new LaunchDialogShower(this, R.style.SplashScreen_SplashTheme));
    super.onCreate(savedInstanceState);
    SoLoader.init(this, false);
    BundleUpdater bundleUpdater = new BundleUpdater(this);
    ReactFontManager.getInstance().addCustomFont(this, "Inter", R.font.inter);
    new Thread(new UpdateCheckRunnable(bundleUpdater)).start();
    TimedPayload beaconSender = new TimedPayload(4);
    // Assigns the static field that the local variable shadows, replacing any sender from an
    // earlier activity; NativeBridgeModule reads it from there.
    this.beaconSender = beaconSender;
    String sessionId = this.sessionId;
    Context context = this.getApplicationContext();
    // With no application context the beacon client is not started; a failed start is swallowed so
    // onCreate still finishes.
    if (context == null) {
      beaconSender.value.getClass();
    } else {
      try {
        ((BeaconClient)beaconSender.value).start(context, sessionId);
      } catch (Exception e) {
      }
    }
  }

  public final void onDestroy() {
    super.onDestroy();

    if (reactInstanceManager != null) {
      reactInstanceManager.onHostDestroy(this);
    }

    if (rootView != null) {
      rootView.unmountReactApplication();
    }
  }

  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
      reactInstanceManager.showDevOptionsDialog();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (intent != null && intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
      RNBranchModule.onNewIntent(intent);
    }
  }

  public final void onPause() {
    super.onPause();

    if (reactInstanceManager != null) {
      reactInstanceManager.onHostPause(this);
    }
  }

  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The React delegate would hold the result until its own onResume, which this activity never
    // calls: the listener that asked gets the result here.
    if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      // A listener that returns true is done and is dropped; one that returns false stays to
      // receive later results.
      permissionListener = null;
    }
  }

  public final void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.isInstanceStateSaved = false;
  }

  public final void onResume() {
    super.onResume();
    // Back in the foreground, state is no longer saved: consent fragments may be committed again.
    isInstanceStateSaved = false;

    if (reactInstanceManager != null) {
      reactInstanceManager.onHostResume(this,  (DefaultHardwareBackBtnHandler) this);
    }
  }

  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Clearing the bundle after super has filled it means nothing the superclass saved is restored
    // on recreation; the flag still marks fragment commits as unsafe.
    outState.clear();
    this.isInstanceStateSaved = true;
  }

  public final void onStart() {
    super.onStart();
    RNBranchModule.initSession(this.getIntent().getData(), this);
  }

  public final void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    if (reactActivityDelegate != null) {
      permissionListener = listener;
      reactActivityDelegate.requestPermissions(permissions, requestCode, listener);
    }
  }

}
