/*
 * Application entry point that hands React Native the AppReactNativeHost, loads native libraries,
 * starts the Branch auto instance and forces night mode 1 at startup.
 */
package com.solletor;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;

import io.branch.rnbranch.RNBranchModule;

import java.lang.ref.WeakReference;

import theme.NightModeDelegate;

public class MainApplication extends Application implements ReactApplication {

   public static final int initStatus;

   /**
    * Built with this application during construction, before onCreate runs.
    */
   public final AppReactNativeHost reactNativeHost = new AppReactNativeHost(this);


   @NonNull
   public final ReactNativeHost getReactNativeHost() {
      return this.reactNativeHost;
   }

   public final void onCreate() {
      super.onCreate();
      SoLoader.init((Context)this, false);
      RNBranchModule.getAutoInstance(((Context)this));
      // Switch to night mode 1 and reapply it to every live delegate
      if (NightModeDelegate.defaultNightMode != 1) {
         NightModeDelegate.defaultNightMode = 1;
         // Holding the lock keeps the delegate list from changing during the walk; entries whose
         // delegate has been collected are skipped.
         synchronized (NightModeDelegate.delegatesLock) {
            for (WeakReference<NightModeDelegate> reference : NightModeDelegate.activeDelegates) {
               NightModeDelegate delegate = reference.get();
               if (delegate != null) {
                  delegate.applyNightMode();
               }
            }
         }
      }
   }

   static {
      initStatus = 0;
   }
}
