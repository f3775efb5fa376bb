/*
 * Loads the SDK's remote JSON configuration and exposes its sections. load builds a GET request to
 * a URL derived from the host and device info, parses the body through jsonParser, and passes the
 * object to parseConfig. parseConfig clears earlier state and rebuilds the features, instance and
 * business rules readers, the flattened content map and the theme styler. Most accessors
 * synchronize on the instance, as parseConfig does, and getPattern and getConstant expect
 * businessRules to have been built first. Static helpers add clickable, colored, underlined spans
 * to text views.
 */
package com.obrito.plugin;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ConfigManager {
    /**
     * A single shared instance is returned for every missing content path.
     */
    public static final LocalizedText EMPTY = new LocalizedText("c", "c");
    /**
     * The map is keyed by the joined content path; clear() leaves it untouched, so entries from an
     * earlier parse stay until a later parse overwrites them.
     */
    public final Map<String, LocalizedText> contentMap = new TreeMap<>();
    public boolean loaded = false;
    public JsonConfigReader features;
    public JsonConfigReader instance;
    public JsonConfigReader businessRules;
    public ThemeStyler styles;

    public String hostOverride;
    public String configName;
    public final SypiSdk session;

    public JsonResponseParser jsonParser = new JsonResponseParser() {

        @Override
        public JsonObject parse(ResponseData data) {
            // Any failure, including a null stream, is logged and swallowed, so parse returns null
            // in that case; the stream is closed either way.
            InputStream in = null;

            JsonObject object = null;
            try {
                in = data.getStream();

                if (in == null) {
                    throw new PluginException2("Input stream is null");
                }
                object = RequestBuilder.parseResponseStream(in);
            } catch (Throwable e) {
                Logger.logException(e);
            } finally {
                StreamUtils.close(in);
            }
            return object;
        }
    };

    public ConfigManager(SypiSdk session) {
        this.session = session;
    }

    public interface ConfigListener {
        void onConfigLoaded(final ConfigManager configManager);
    }

    public void load() throws Exception {
        RequestBuilder<JsonObject> builder = createRequest();
        final JsonObject response = builder.executeParsed();

        // The raw config response is logged only when the feature toggle or the request's debug
        // flag is on.
        if (FeatureToggle.getInstance().isEnabled() ||
        builder.isDebug()) {
            Logger.logErrorFormat("", "Response [[ Config ]]:\n%s\n", new Object[]{response.toString()});
        }

        parseConfig(response);
    }

    public RequestBuilder<JsonObject> createRequest() {
        RequestBuilder<JsonObject> builder = new RequestBuilder<JsonObject>(session.getSdkState().getSession());
        builder.setMethod(RequestBuilder.HttpMethod.GET);
        final String url = buildUrl();

        Logger.logInfo("", "config url " + url);
        builder.setUrl(url);
        builder.setCallback(jsonParser);
        return builder;
    }

    /**
     * For client type 2, release 5 and platform 1 this gives "<host>/2/5/1/config.json" (or the
     * name set by setConfigName).
     */
    public final String buildUrl() {
        DeviceInfo info = session.getSdkState().getSession().getServiceRouter();
        HostUrl url = new HostUrl(getHost());
        return String.format(
                Locale.US, "%s/%d/%d/%d/%s.json",
                url.toString(),
                info.getClientVersion(),
                info.getReleaseId(),
                info.getPlatformId(),
                TextUtils.isEmpty(configName) ? "config" : configName);
    }

    public synchronized JsonConfigReader getBusinessRules() {
        return businessRules;
    }

    public synchronized String getOfficialCompanyName() {
        // Returns an empty string until a config has been parsed.
        if (instance == null) {
            return "";
        }
        return getInstance().getValue("officialCompanyName", "");
    }

    public final String getHost() {
        // An explicit host set through setHost takes precedence over the host derived from the SDK
        // state.
        if (hostOverride != null) {
            return hostOverride;
        }

        String configHost = "config.plugin.example";
        final String rootHost = session.getSdkState().getHost();

        // The three dev API hosts, compared case-insensitively, map to the dev config host; any
        // other root host, including null, keeps the default config host.
        if ("api-dev.plugin.example".equalsIgnoreCase(rootHost) ||
        "nightfox-dev.plugin.example".equalsIgnoreCase(rootHost) ||
        "apigee-dev.plugin.example".equalsIgnoreCase(rootHost)) {
            configHost = "config-dev.plugin.example";
        }
        return configHost;
    }

    public synchronized JsonConfigReader getFeatures() {
        return features;
    }

    public synchronized JsonConfigReader getInstance() {
        return instance;
    }

    public ThemeStyler getStyles() {
        return styles;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized boolean isReady() {
        // Styles are built last in parseConfig, so a ready manager has all of its readers; a
        // rejected config leaves styles null.
        return styles != null;
    }

    public synchronized void clear() {
        features = null;
        instance = null;
        businessRules = null;
        styles = null;
    }

    public synchronized LocalizedText getContent(String... tree) {
        // A null or empty path, or a path with no entry, yields EMPTY; a found text has the
        // current styler attached on every lookup.
        if (tree != null && tree.length > 0) {
            String key = LocalizedText.joinKeys(tree);
            LocalizedText text = contentMap.get(key);
            if (text == null) {
                return EMPTY;
            } else {
                text.setStyler(styles);
                return text;
            }
        }
        return EMPTY;
    }

    public void setHost(String host) {
        hostOverride = host;
    }

    /**
     * Names the config file to load ("<name>.json"); null or empty keeps "config.json".
     */
    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public synchronized void parseConfig(JsonObject obj) throws Exception {
        // Earlier readers are dropped before validation, so a rejected config leaves the manager
        // not ready instead of keeping the old values.
        clear();

        // A null or empty object, one carrying apiError, or one missing any of the features,
        // content, instance or styles sections is rejected with the same exception; businessRules
        // is optional and defaults to an empty object.
        if (obj != null && obj.size() > 0) {
            if (obj.has("apiError")) {
                throw new PluginException2("Invalid Sypi Config");
            }

            if (!obj.has("features") ||
                    !obj.has("content") ||
                    !obj.has("instance") ||
                    !obj.has("styles")) {
                throw new PluginException2("Invalid Sypi Config");
            }

            JsonObject node = JsonUtils.getObjectOrDefault(obj, "features", new JsonObject());
            features = new JsonConfigReader(node, this);

            node = JsonUtils.getObjectOrDefault(obj, "instance", new JsonObject());
            instance = new JsonConfigReader(node, this);

            node = JsonUtils.getObjectOrDefault(obj, "businessRules", new JsonObject());
            businessRules = new JsonConfigReader(node, this);

            node = JsonUtils.getObject(obj, "content");
            // The path stack starts empty and is filled as the recursion descends into content.
            LinkedList<String> list = new LinkedList<>();
            collectContent(node, list);

            node = JsonUtils.getObject(obj, "styles");
            styles = new ThemeStyler(node, this);

        } else {
            throw new PluginException2("Invalid Sypi Config");
        }
    }

    public final synchronized void collectContent(JsonObject section, LinkedList<String> tree) {
        // Depth-first walk: an object with no nested objects is a leaf text stored under its path;
        // otherwise each object child is visited with its key pushed onto the shared list and
        // popped afterward. For content {"digitalCard":{"home":{"cardCVV":{...}}}} the leaf is
        // stored under the key built from digitalCard, home, cardCVV, which getContent finds only
        // if LocalizedText.joinKeys builds the same key as getPath.
        if (isLeafObject(section)) {
            LocalizedText text = new LocalizedText(tree, section);
            contentMap.put(text.getPath(), text);
        } else {
            for (Map.Entry<String, JsonElement> child : section.entrySet()) {
                JsonElement element = child.getValue();

                // Non-object values inside a non-leaf section are skipped.
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject nested = element.getAsJsonObject();
                tree.addLast(child.getKey());
                collectContent(nested, tree);
                tree.removeLast();
            }
        }
    }

    public synchronized Pattern getPattern(String key) {
        String regex = null;
        // This looks up validation, key, regex in the business rules. A blank key or a missing
        // regex falls back to ".+", which with matches() accepts any non-empty text without line
        // breaks. The pattern is compiled on every call, so a malformed configured regex raises
        // PatternSyntaxException here.
        if (!TextUtils.isEmpty(key)) {
            regex = businessRules.getString("validation", key, "regex");
        }
        if (TextUtils.isEmpty(regex)) {
            regex = ".+";
        }

        Pattern pattern = Pattern.compile(regex);

        return pattern;
    }

    public static boolean isLeafObject(JsonObject section) {
        // An object counts as a leaf when none of its direct values is a JSON object; an empty
        // object is therefore a leaf.
        for (Map.Entry<String, JsonElement> entry : section.entrySet()) {
            JsonElement e = entry.getValue();
            if (e != null && e.isJsonObject()) {
                return false;
            }
        }
        return true;
    }

    public static void applyLinkSpan(TextView target, String linkText, int color, ClickableSpan span) {
        // A color of 0 is treated as absent and skips the span, and only the first occurrence of
        // linkText is spanned.
        if (target == null ||
        TextUtils.isEmpty(linkText) || color == 0 || span == null) {
            return;
        }
        String stringValue = target.getText().toString();
        int indexOf = stringValue.indexOf(linkText);
        // For the text "Read our terms" and the link "terms", indexOf is 9 and lastIndex is 14,
        // the exclusive end.
        int lastIndex = indexOf + linkText.length();

        if (indexOf == -1) {
            return;
        }

        applySpan(target, indexOf, lastIndex, color, span);
    }

    public static void applySpan(TextView target, int start, int end, int color, ClickableSpan span) {
        if (target == null || start < 0 || color == 0 || span == null) {
            return;
        }

        CharSequence cs = target.getText();
        String formatted = cs.toString();

        // An end past the text leaves the view unchanged.
        if (end > formatted.length()) {
            return;
        }

        // The view's own text is reused when it is already Spannable; otherwise it is copied into
        // a SpannableString so spans can be set on it.
        Spannable spannable = cs instanceof Spannable ? (Spannable) cs : SpannableString.valueOf(cs);

        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        target.setText(spannable);

        // A ClickableSpan receives taps only under LinkMovementMethod, which is installed only
        // when the view does not already use it.
        MovementMethod mm = target.getMovementMethod();
        if (!(mm instanceof LinkMovementMethod)) {
            target.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public synchronized String getConstant(String key) {
        String result = null;
        if (!TextUtils.isEmpty(key)) {
            // Returns the value under constants, key in the business rules, or "Undefined Error"
            // for a blank key or a missing value.
            result = businessRules.getString("constants", key);
        }

        if (TextUtils.isEmpty(result)) {
            result = "Undefined Error";
        }
        return result;
    }
}
