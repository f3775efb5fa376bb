/*
 * Supplies one native module to React Native, chosen by kind: 0 gives the app's own module
 * imported here, and any other value gives RNDeviceModule. Neither kind provides view managers.
 */
package app.bootstrap;

import com.solletor.OsanoModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.learnium.RNDeviceInfo.RNDeviceModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceInfoPackage implements ReactPackage {
    public final int kind;

    public DeviceInfoPackage(int i) {
        this.kind = i;
    }

    @Override
    public final List createNativeModules(ReactApplicationContext context) {
        // BundleUpdater constructs this with kind 0 only, and each call returns a new list holding
        // a new module instance.
        switch (this.kind) {
            case 0:
                ArrayList arrayList = new ArrayList();
                arrayList.add(new OsanoModule(context));

                return arrayList;
            default:
                ArrayList arrayList2 = new ArrayList();

                arrayList2.add(new RNDeviceModule(context));

                return arrayList2;
        }
    }

    @Override
    public final List createViewManagers(ReactApplicationContext context) {
        switch (this.kind) {
            case 0:
                return Collections.emptyList();
            default:
                return Collections.emptyList();
        }
    }
}
