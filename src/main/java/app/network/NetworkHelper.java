package app.network;

import com.obrito.plugin.JsonConfigReader;
import com.obrito.plugin.SypiSdk;

/**
 * Reads the plug-in's feature switches from the loaded configuration.
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * The value of the feature flag key, or defaultValue when no configuration is loaded or the key
     * is absent.
     */
    public static boolean readBooleanSetting(SypiSdk sdk, String key, boolean defaultValue) {
        JsonConfigReader features = sdk.getConfigManager().getFeatures();
        if (features == null) {
            return defaultValue;
        }
        return features.getBoolean(key, defaultValue);
    }
}
