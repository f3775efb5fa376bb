package plugins;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PluginPackage implements ReactPackage {
    public final int kind;

    public PluginPackage(int i) {
        this.kind = i;
    }

    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext context) {
        switch (this.kind) {
            case 2:
                ArrayList<NativeModule> arrayList = new ArrayList<>();
                arrayList.add(new PluginModule(context));

                return arrayList;
            default:
                return new ArrayList<>();
        }
    }

    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
