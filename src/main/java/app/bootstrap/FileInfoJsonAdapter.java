/*
 * Gathers small, unrelated adapters behind one class: a JsonReader parser that turns one JSON
 * object into a BinaryImage, lookups from small integers to command and status names, a parser for
 * SVG lengthAdjust values, and callbacks that forward to other components. The methods share no
 * state, so each can be called on its own and in any order.
 */
package app.bootstrap;

import android.util.Base64;
import android.util.JsonReader;

import com.solletor.ForceUpdateModule;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import report.BinaryImage;
import report.ReportModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.ranges.IntRange;

import inject.ComponentProvider;
import inject.Deferred;

import json.ReportJsonParser;

import components.ComponentContainer;
import components.ComponentFactory;

public final class FileInfoJsonAdapter implements OnFailureListener, FeatureManager.Callback, Deferred.DeferredHandler,
        SuccessContinuation, ReportJsonParser.ObjectReader, ComponentFactory {
    /**
     * Adds offset to the range's inclusive end, wrapping on int overflow; e.g. range 0..9 with
     * offset 5 gives 14.
     */
    public static int sumWithEnd(IntRange range, int offset) {
        return range.getEndInclusive().intValue() + offset;
    }

    /**
     * A message-less exception appends the text null; the whole builder content is returned.
     */
    public static String appendMessage(IOException iOException, StringBuilder sb) {
        sb.append(iOException.getMessage());
        return sb.toString();
    }

    /**
     * Copies first, so later changes to the argument do not show in the returned view; the copy is
     * shallow.
     */
    public static Map unmodifiableCopy(HashMap hashMap) {
        HashMap hashMap2 = new HashMap(hashMap);

        return Collections.unmodifiableMap(hashMap2);
    }

    public static void appendClassName(Class cls, StringBuilder sb, String error) {
        sb.append(cls.getName());
        sb.append(error);
    }

    // Reads a binary image entry (name, size, uuid, base address) from JSON.
    @Override
    public final Object read(JsonReader reader) throws IOException {
        // Keys may arrive in any order, and unknown ones are skipped, so extra JSON fields are
        // tolerated.
        BinaryImage.Builder imageBuilder = new BinaryImage.Builder();
        reader.beginObject();

        while (reader.hasNext()) {
            String nextName = reader.nextName();
            // getClass acts as a null check, throwing NullPointerException before the switch.
            nextName.getClass();

            switch (nextName) {
                case "name":
                    String nextString = reader.nextString();
                    if (nextString == null) {
                        throw new NullPointerException("Null name");
                    }
                    imageBuilder.name = nextString;
                    break;
                case "uuid":
                    // uuid arrives as Base64 text, decoded with flag 2 (NO_WRAP) and then turned
                    // into a string using ReportModel.CHARSET.
                    byte[] decode = Base64.decode(reader.nextString(), 2);
                    imageBuilder.uuid = new String(decode, ReportModel.CHARSET);
                    break;
                case "baseAddress":
                    imageBuilder.baseAddress = reader.nextLong();
                    break;
                case "size":
                    imageBuilder.size = reader.nextLong();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return imageBuilder.build();
    }

    @Override
    public final Task then(Object obj) {
        // Ignores the response and returns a completed Task with a null result; a non-null
        // argument of another type still throws ClassCastException here.
        com.google.firebase.remoteconfig.internal.a_2.a_3 response = (com.google.firebase.remoteconfig.internal.a_2.a_3) obj;
        return Tasks.forResult(null);
    }

    public static String commandName(int i) {
        // Maps 1, 2 and 3 to names; any other value, including 0, yields the string null, not a
        // null reference.
        return i != 1 ? i != 2 ? i != 3 ? "null" : "DECODE_DATA" : "SWITCH_TO_SOURCE_SERVICE" : "INITIALIZE";
    }

    public static String statusName(int i) {
        // Same shape as commandName: 1, 2 and 3 map to names, anything else to the string null.
        return i != 1 ? i != 2 ? i != 3 ? "null" : "AUTH_ERROR" : "BAD_CONFIG" : "OK";
    }

    /**
     * spacing gives 1 and spacingAndGlyphs gives 2; matching is exact and case-sensitive, and
     * anything else throws IllegalArgumentException naming the value.
     */
    public static int parseLengthAdjust(String string) {
        if (string == null) {
            throw new NullPointerException("Name is null");
        }
        if (string.equals("spacing")) {
            return 1;
        }
        if (string.equals("spacingAndGlyphs")) {
            return 2;
        }
        throw new IllegalArgumentException("No enum constant com.horcrux.svg.TextProperties.TextLengthAdjust.".concat(string));
    }

    @Override
    public Object create(ComponentContainer container) {
        return FirebaseInstallationsRegistrar.a(container);
    }

    @Override
    public void handle(ComponentProvider provider) {}

    @Override
    public void onCompleted(boolean z) {
        InstrumentManager.c(z);
    }

    @Override
    public void onFailure(Exception e) {
        // Failures from any task this listener is attached to are forwarded to ForceUpdateModule.
        ForceUpdateModule.handleFailure(e);
    }

}
