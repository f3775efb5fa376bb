package launchscreen;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/** "SplashScreen" for JavaScript: hide() closes the launch dialog once the first screen is ready. */
public final class SplashScreenModule extends ReactContextBaseJavaModule {

    public SplashScreenModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    @ReactMethod
    public void hide() {
        Activity activity = getCurrentActivity();
        if (activity == null && DialogHolder.activityRef != null) {
            activity = DialogHolder.activityRef.get();
        }
        if (activity != null) {
            activity.runOnUiThread(new LaunchDialogDismisser(activity));
        }
    }
}
