/*
 * Gives React Native its packages, instance manager and developer-support flag straight from
 * MainActivity's static fields, so the host and the activity share one instance manager instead of
 * the host building its own.
 */
package com.solletor;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

public final class AppReactNativeHost extends ReactNativeHost {

   public final List<ReactPackage> getPackages() {
      return MainActivity.reactPackages;
   }

   @Nullable
   public final ReactInstanceManager getReactInstanceManager() {
      return  MainActivity.reactInstanceManager;
   }

   public final boolean getUseDeveloperSupport() {
      return true;
   }

   /**
    * False until MainActivity.reactInstanceManager has been set.
    */
   public final boolean hasInstance() {
      return (MainActivity.reactInstanceManager != null) ;
   }

   public AppReactNativeHost(@NonNull Application application) {
      super(((Application)application));
   }

}
