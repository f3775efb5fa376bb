package plugins;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obrito.plugin.SynchronyPlugIn;

public final class PluginModule extends ReactContextBaseJavaModule {

    public PluginModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SynchronyPlugIn";
    }

    @ReactMethod
    public void initialize(int clientId, String apiKey, String apiSecret, String environment, String programCode) {
        SynchronyPlugIn.getInstance().initialize(getReactApplicationContext().getApplicationContext(), clientId, apiKey,
                apiSecret, SynchronyPlugIn.Environment.valueOf(environment), programCode);
    }

    @ReactMethod
    public void open(int clientId, String apiKey, String apiSecret, String environment, String programCode) {
        Activity activity = getCurrentActivity();
        activity.startActivity(SynchronyPlugIn.getInstance().getActivityIntent(activity, clientId, apiKey, apiSecret,
                SynchronyPlugIn.Environment.valueOf(environment), programCode));
    }
}
