/*
 * Groups unrelated static lookups and interface adapters in one class. conditionName and
 * parseCondition map condition codes 1 to 8 to upper-case names and back, with the same pairing in
 * both directions. parseConditionIndex is a lenient lookup that walks whatever codes allCodes
 * returns through conditionName, so every such code must be one conditionName accepts. The three
 * instance methods satisfy the implemented callback interfaces by delegating straight to JSON
 * parsing, TransportRegistrar and GraphRequest.newPostRequest.
 */
package android.support.v4.media;

import android.text.TextUtils;
import android.util.JsonReader;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.google.firebase.datatransport.TransportRegistrar;
import com.obrito.plugin.SypiSdk;

import components.JsonSource;
import components.JsonValueConverter;

import ec.ValueBuilder;

import json.JsonHelpers;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import org.json.JSONObject;

import util.IntArrays;

public final class a_2 implements JsonValueConverter, FacebookSdk.GraphRequestCreator, JsonHelpers.ValueParser {

    public static int[] allCodes() {
        return IntArrays.values(8);
    }

    /**
     * Inverse of parseCondition, so parseCondition(conditionName(n)) gives back n for every n from
     * 1 to 8.
     */
    public static String conditionName(int conditionCode) {
        switch (conditionCode) {
            case 1: return "OTHER";
            case 2: return "NEW";
            case 3: return "GOOD";
            case 4: return "FAIR";
            case 5: return "POOR";
            case 6: return "USED";
            case 7: return "REFURBISHED";
            case 8: return "EXCELLENT";
            // throw null raises a NullPointerException, so any code outside 1 to 8 fails here
            // rather than returning a default.
            default: throw null;
        }
    }

    /**
     * Multiplies the first pair and adds the other two, for example combine(3, 4, 5, 6) = 12 + 5 +
     * 6 = 23; long overflow wraps silently.
     */
    public static long combine(long a, long b, long c, long d) {
        return (a * b) + c + d;
    }

    /**
     * Fixed table from codes 1 to 5 onto 10, 4, 9, 2 and 11, for example mapCode(3) = 9; any other
     * code throws a NullPointerException via throw null.
     */
    public static int mapCode(int code) {
        switch (code) {
            case 1: return 10;
            case 2: return 4;
            case 3: return 9;
            case 4: return 2;
            case 5: return 11;
            default: throw null;
        }
    }

    /**
     * Names are returned as exact-case literals; codes outside 1 to 8 throw a
     * NullPointerException.
     */
    public static String optionName(int optionCode) {
        switch (optionCode) {
            case 1: return "branchKey";
            case 2: return "testKey";
            case 3: return "liveKey";
            case 4: return "useTestInstance";
            case 5: return "enableLogging";
            case 6: return "deferInitForPluginRuntime";
            case 7: return "apiUrl";
            case 8: return "fbAppId";
            default: throw null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "good" is rejected with an IllegalArgumentException
     * while "GOOD" gives 3.
     */
    public static int parseCondition(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("OTHER")) {
            return 1;
        } else if (name.equals("NEW")) {
            return 2;
        } else if (name.equals("GOOD")) {
            return 3;
        } else if (name.equals("FAIR")) {
            return 4;
        } else if (name.equals("POOR")) {
            return 5;
        } else if (name.equals("USED")) {
            return 6;
        } else if (name.equals("REFURBISHED")) {
            return 7;
        } else if (name.equals("EXCELLENT")) {
            return 8;
        }
        throw new IllegalArgumentException("No enum constant io.branch.referral.util.ContentMetadata.CONDITION.".concat(name));
    }

    /**
     * Case-insensitive and never throws on bad input: null, empty or unmatched names return 0,
     * which no condition code uses. For example, "good" returns 3 once the loop reaches code 3 in
     * allCodes.
     */
    public static int parseConditionIndex(String name) {
        if (!TextUtils.isEmpty(name)) {
            int[] codes = allCodes();
            for (int code : codes) {
                if (conditionName(code).equalsIgnoreCase(name)) {
                    return code;
                }
            }
        }
        return 0;
    }

    /**
     * Case-sensitive like parseCondition: "italic" gives 2, while "Italic" throws
     * IllegalArgumentException.
     */
    public static int parseFontStyle(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("normal")) {
            return 1;
        } else if (name.equals("italic")) {
            return 2;
        } else if (name.equals("oblique")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant com.horcrux.svg.TextProperties.FontStyle.".concat(name));
    }

    /**
     * IntRange includes both ends, so (2, 4) yields 2, 3, 4, and a start above the end yields
     * nothing.
     */
    public static IntIterator rangeIterator(int start, int end) {
        return new IntRange(start, end).iterator();
    }

    /**
     * The event is built and sent in one chain, so nothing is queued if event or send throws.
     */
    public static void logEvent(SypiSdk manager, String type, String title, String description) {
        manager.getMetricsTracker().event(type, title, description).send();
    }

    @Override
    public Object readFrom(JsonReader reader) {
        return JsonHelpers.parse(reader);
    }

    @Override
    public Object fromSource(JsonSource source) {
        return TransportRegistrar.a(source);
    }

    @Override
    public GraphRequest createPostRequest(AccessToken token, String path, JSONObject params, GraphRequest.Callback callback) {
        return GraphRequest.newPostRequest(token, path, params, callback);
    }

    /**
     * Calls toBuilder on the first builder, then appends second and third in that order.
     */
    public static ValueBuilder chainThree(ValueBuilder builder, ValueBuilder second, ValueBuilder third) {
        return builder.toBuilder().add(second).add(third);
    }
}
