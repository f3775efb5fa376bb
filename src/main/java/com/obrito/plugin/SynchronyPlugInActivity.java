/*
 * Hosts the plugin screens in one portrait activity and forwards lifecycle events, activity
 * results, permission results and back presses to the shared SypiSdk. onCreate requires the SDK to
 * be initializing or ready and attaches the content container to the SDK. When the device is
 * online and Play-ready, it also refreshes the fraud library, binds the shared LocationTracker and
 * replays the launch intent. Static weak references, guarded by sessionLock for the tracker, point
 * to the newest activity and the bound tracker. Resume connects that tracker, pause stops its
 * updates and stop disconnects it. SMS consent requests are gated so that one at most is pending.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.iovation.mobile.android.FraudForceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity hosting the SynchronyPlugIn screens.
 */
public class SynchronyPlugInActivity extends AppCompatActivity {

	public static final Object sessionLock = new Object();
	/**
	 * This is a weak reference, so it only keeps the tracker while some activity holds it in
	 * boundSession.
	 */
	public static WeakReference<LocationTracker> sessionRef = new WeakReference<>(null);
	public static WeakReference<SynchronyPlugInActivity> instanceRef = new WeakReference<>(null);

	/**
	 * Returns the bound tracker, or a new unbound one when none is bound.
	 */
	public static LocationTracker getSessionTracker() {
		synchronized(sessionLock) {
			LocationTracker tracker = sessionRef.get();
			if(tracker == null) {
				// The new tracker is not stored, so each call made while none is bound returns a
				// fresh unbound instance.
				tracker = new LocationTracker();
			}
			return tracker;
		}
	}

	// MEMBERS ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public FragmentManager fragmentManager;
	public PluginViewController viewController;
	public SypiSdk core;
	public static final int CREATE_WALLET = 100;
	public static final int PUSH_CARD_TO_WALLET = 200;
	public static final int SMS_CONSENT_REQUEST = 300;
	public boolean smsConsentPending = false;
	/**
	 * A strong reference that keeps the weakly referenced shared tracker alive for this activity's
	 * lifetime.
	 */
	private LocationTracker boundSession;

	// METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////////

	// Inherited Overrides ---------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaced on every create, so getReference returns the newest activity that has not been
		// collected.
		instanceRef = new WeakReference<>(this);
		core = SypiSdk.getInstance();

		ImageLoader.ensureScreenSize();
		// The font scale is capped before setContentView, so the inflated text already uses the
		// capped value.
		limitFontScale(getResources().getConfiguration());
		applyUiMode(getResources(), core.getConfigManager());

		lockPortrait();

		SdkState sdkState = core.getSdkState();
		// Creating this activity before the SDK is initializing or ready fails immediately.
		if(!(sdkState.isInitializing() || sdkState.isReadyToStart())) {
			throw new IllegalStateException("SynchronyPlugIn.initialize() has not been called");
		}

		setContentView(R.layout.sypi_syf_activity);
		ViewGroup contentViews = findViewById(R.id.sypiPluginContent);
		viewController = core.attachView(contentViews);

		fragmentManager = getSupportFragmentManager();
		core.getDialogController().setFragmentManager(fragmentManager);

		if(core.getAppContext() == null) {
			core.setAppContext(getApplicationContext());
		}

		Context pluginContext = core.getAppContext();

		// When offline or not Play-ready, onCreate skips the fraud refresh, the soft-input mode,
		// the tracker binding and the launch intent handling.
		if(pluginContext != null && ExternalLinks.isOnlineAndPlayReady(this)) {
			try {
				FraudForceManager.getInstance().refresh(pluginContext);
			}
			catch(Throwable e) {
				// a failed refresh does not stop the start up
			}

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			bindSession(this);
			onNewIntent(getIntent());
		}
	}

	@Override
	public void onDestroy() {
		// Read before super.onDestroy, so a configuration change such as a rotation keeps pending
		// processing, and only a real finish clears it.
		boolean changingConfigurations = isChangingConfigurations();
		if(!changingConfigurations) {
			core.getPmDataManager().clearProcessing();
		}
		super.onDestroy();
		// The flag ends up enabled only when the activity is being recreated; onPause disables it
		// on every pause.
		core.setFlagEnabled(changingConfigurations);
	}

	@Override
	public void onStop() {
		getSessionTracker().disconnect();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		viewController.onResume();
		boolean connected = ExternalLinks.isOnlineAndPlayReady(this);
		if(!connected) {
			return;
		}
		getSessionTracker().connect();
	}

	@Override
	public void onPause() {
		super.onPause();

		viewController.onPause();
		core.setFlagEnabled(false);
		boolean connected = ExternalLinks.isOnlineAndPlayReady(this);
		if(!connected) {
			return;
		}
		getSessionTracker().stopUpdates();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ImageLoader.measureScreen();
		applyUiMode(getResources(), core.getConfigManager());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(intent != null) {
			setIntent(intent);
			core.handlePushIntent(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if(core.getCachedView().isBackAvailable()) {
			core.getCachedView().goBack();
			return;
		}
		// When the cached plugin view cannot go back, back pops the fragment back stack, and the
		// activity itself closes only when that stack is empty.
		int count = fragmentManager.getBackStackEntryCount();
		if(count != 0) {
			fragmentManager.popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		boolean smsConsentAllowed = core.getUserIdLookupController().isSmsConsentAllowed();
		// An SMS consent request is dropped when consent is not allowed or one is already pending.
		// Otherwise it is marked pending until onActivityResult clears it.
		if(SMS_CONSENT_REQUEST == requestCode) {
			if(!smsConsentAllowed) {
				return;
			}
			if(smsConsentPending) {
				return;
			}
			smsConsentPending = true;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result goes to the SDK's dispatcher; only the SMS code also clears the pending
		// mark.
		core.getActivityResultDispatcher().dispatchActivityResult(requestCode, resultCode, intent);
		if(SMS_CONSENT_REQUEST == requestCode) {
			smsConsentPending = false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		core.onPermissionsResult(requestCode, permissions, grantResults);
	}

	// OTHER METHODS ---------------------------------------------------------------------------------------------------

	public static void bindSession(Activity activity) {
		synchronized(sessionLock) {
			LocationTracker session = sessionRef.get();
			// The first call creates the shared tracker. Later calls rebind the same tracker to
			// the new activity.
			if(session == null) {
				session = new LocationTracker(activity);
				sessionRef = new WeakReference<>(session);
			} else {
				session.setActivity(activity);
			}
			// Storing the tracker in the activity gives it the strong reference that sessionRef
			// lacks.
			if(activity instanceof SynchronyPlugInActivity) {
				((SynchronyPlugInActivity) activity).boundSession = session;
			}
		}
	}

	public static AppCompatActivity getReference() {
		return instanceRef.get();
	}

	public static void applyUiMode(Resources res, ConfigManager configManager) {
		int currentNightMode = res.getConfiguration().uiMode;
	}

	public final void lockPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void limitFontScale(Configuration configuration) {

		// Only scales above 1.3 are changed. For example, fontScale 1.5 on a density of 2.0
		// becomes 1.3 with scaledDensity 2.6.
		if(configuration.fontScale > 1.3f) {
			configuration.fontScale = 1.3f;
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			metrics.scaledDensity = configuration.fontScale * metrics.density;

			getBaseContext().getResources().updateConfiguration(configuration, metrics);
		}

	}

}
