/*
 * Supplies React Native native modules chosen by kind: 0 gives a single ForceUpdateModule, and any
 * other value gives whatever CookieManagerPackage creates for the context. No view managers are
 * returned, as both branches yield an empty list.
 */
package app.bootstrap;

import com.solletor.ForceUpdateModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactnativecommunity.cookies.CookieManagerPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ModulePackage implements ReactPackage {
    public final int kind;

    public ModulePackage(int i) {
        this.kind = i;
    }

    @Override
    public final List createNativeModules(ReactApplicationContext context) {
        // BundleUpdater registers only kind 0; each call builds fresh module instances.
        switch (this.kind) {
            case 0:
                ArrayList arrayList = new ArrayList();
                arrayList.add(new ForceUpdateModule(context));

                return arrayList;
            default:
                ArrayList<NativeModule> arrayList1 = new ArrayList<>();
                arrayList1.addAll(new CookieManagerPackage().createNativeModules(context));

                return arrayList1;
        }
    }

    @Override
    public final List createViewManagers(ReactApplicationContext context) {
        switch (this.kind) {
            case 0:
                return Collections.emptyList();
            default:
                // An empty array wrapped as a list, equal in content to the empty list above.
                return Arrays.asList(new ViewManager[0]);
        }
    }

}
