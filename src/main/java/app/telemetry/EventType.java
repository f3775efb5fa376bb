/*
 * Enumerates the telemetry event kinds, pairing each with the Payload subclass that carries its
 * data and a short code string. The static block then builds byPayloadClass, so a payload's class
 * can be mapped back to its event kind.
 */
package app.telemetry;

import com.belnevio.uba.BiometricPayload;
import com.belnevio.uba.Payload;
import com.belnevio.uba.SensorPayload;
import com.belnevio.uba.WebTokenPayload;

import java.util.HashMap;

public enum EventType {
   SCREEN_START(TitledTimePayload.class, "ptni"),
   SCREEN_END(TimestampPayload3.class, "ptno"),
   APP_MINIMIZE(TimestampPayload.class, "amp"),
   APP_RESTORE(TimestampPayload2.class, "arp"),
   KEY_PRESS(KeyPressPayload.class, "keyp"),
   PASTE(Analytics.class, "paste"),
   AUTOFILL(AutofillPayload.class, "autof"),
   KEYBOARD_TYPE(KeyListPayload.class, "keyt"),
   BUTTON_CLICK(GroupedEventLog.class, "bclk"),
   SESSION(DeviceInfoHolder.class, "sesnm"),
   ORIENTATION(OrientationPayload.class, "ornt"),
   GESTURE(GesturePayload.class, "gstr"),
   TAP(OverlayPayload.class, "tap"),
   BIOMETRIC(BiometricPayload.class, "bio"),
   MOTION(SensorPayload.class, "mot"),
   WEB_TOKEN(WebTokenPayload.class, "wtok"),
   ERROR(EventLog.class, "err");

   /**
    * Raw map from payload Class to EventType. Every constant here uses a distinct class, so each
    * key maps to exactly one constant.
    */
   public static final HashMap byPayloadClass;
   public final Class<? extends Payload> payloadClass;
   public final String code;

   private EventType(Class pClass, String code) {
      this.payloadClass = pClass;
      this.code = code;
   }

   static {
      // the lookup by code is built but not kept
      HashMap temp = new HashMap();
      // An enum's static block runs after all of its constants exist, so values() is complete
      // here.
      EventType[] types = values();
      int length = types.length;

      for(int i = 0; i < length; ++i) {
         EventType type = types[i];
         temp.put(type.code, type);
      }

      // A fresh map replaces the code map before the class map is built.
      temp = new HashMap();
      types = values();
      length = types.length;

      for(int i = 0; i < length; ++i) {
         EventType type = types[i];
         temp.put(type.payloadClass, type);
      }

      byPayloadClass = temp;
   }
}
