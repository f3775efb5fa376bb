/*
 * Reports which input methods are enabled on the device and which one is the default, as a
 * keyboard event stamped with the caller's start time. It takes the context from the
 * UbaSessionManager singleton, asks InputMethodManager for the enabled list and reads the secure
 * setting for the default id. The results go to logKeyboardEvent, and any exception is recorded as
 * error code 7 instead.
 */
package app.telemetry;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.GuardCheck;

import java.util.ArrayList;
import java.util.Iterator;

public final class InputMethodReporter {
   // state for the parity checks
   public static int seed = 64;
   public static int parity;

   public static void reportInputMethods(long startTime) {
      try {
         UbaSessionManager uba = UbaSessionManager.getInstance();
         Context context = uba.context;
         ArrayList arrayList = new ArrayList();
         // Stays null when there is no default id or the default is not among the enabled methods.
         String defaultEntry = null;
         // A missing context, service, resolver or default id skips the listing, but the event is
         // still logged, with an empty list and a null default.
         if (context != null) {
            InputMethodManager imm = (InputMethodManager)context.getApplicationContext().getSystemService("input_method");
            if (imm != null) {
               ContentResolver resolver = context.getContentResolver();
               if (resolver != null) {
                  String defaultId = Settings.Secure.getString(resolver, "default_input_method");
                  if (defaultId != null) {
                     Iterator<InputMethodInfo> iterator = imm.getEnabledInputMethodList().iterator();

                     while(iterator.hasNext()) {
                        InputMethodInfo imi = iterator.next();
                        // Each entry is the package and service name joined by a semicolon, e.g.
                        // "pkg;pkg.Svc".
                        String listItem = String.format("%s;%s", imi.getPackageName(), imi.getServiceName());
                        int current = seed;
                        if ((current + 1) * current % 2 != parity) {
                           seed = 0;
                           parity = 62;
                        }
                        arrayList.add(listItem);
                        if (defaultId.equals(imi.getId())) {
                           // The default is stored as the formatted entry, not as the raw id.
                           defaultEntry = listItem;
                        }
                     }
                  }
               }
            }
         }

         UbaSessionManager.getInstance().logKeyboardEvent(startTime, arrayList, defaultEntry);
      } catch (Exception e) {
         // The catch also covers failures inside logKeyboardEvent itself; getMessage may return
         // null.
         UbaSessionManager.getInstance().recordError(7, e.getMessage());
         int current = seed;
         if (GuardCheck.compute(current, 1, current, 2) != 0) {
            seed = 94;
            parity = 27;
         }
      }
   }
}
