package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class RequestBuilder<T> {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final long DEFAULT_TIMEOUT_IN_MILLIS = TimeUnit.SECONDS.toMillis(30);

    public final ShopperSdk sdk;

    /**
     * When false, computeSignature returns "", and addHeader ignores empty values, so no signature
     * header is sent.
     */
    public boolean signed = true;
    /**
     * Header names mapped to their values in insertion order; getHeaders hands out copies.
     */
    public final Map<String, List<String>> formParams = new LinkedHashMap<>();

    public final JsonArray  bodyArray  = new JsonArray();
    public final JsonObject bodyObject = new JsonObject();

    public final QueryBuilder queryBuilder;
    public boolean queryAppended = false;
    /**
     * Once true, buildRequestBody returns the stored array, so clientInfo and the fields are not
     * appended twice.
     */
    public boolean requestBuilt  = false;

    public String endpoint;

    // For debugging
    public boolean debugLogging = false;

    // Info for the request
    public String   host        = null;
    public String   urlOverride = null;
    public String   scheme      = "https";
    public HttpMethod method      = HttpMethod.POST;
    public JsonObject clientInfo;
    /**
     * Weak, so the caller must keep the parser reachable; if it has been collected, executeParsed
     * returns null.
     */
    public WeakReference<ResponseParser<T>> callbackRef = new WeakReference<>(null);
    public byte[] bodyBytes = null;
    /**
     * When true, getBodyBytes returns bodyBytes as set, even if null, and never builds a body.
     */
    public boolean bodyFixed = false;
    /**
     * Returned by getRequestId; it starts as "".
     */
    public String rawBody = "";

    public RequestRegistry.RequestCall<T> httpCall;

    public RequestBuilder(ShopperSdk sdk) {
        this(sdk, null, null);
    }

    public RequestBuilder(ShopperSdk sdk, String endpoint) {
        this(sdk, endpoint, null);
    }

    public RequestBuilder(ShopperSdk sdk, ResponseParser<T> callback) {
        this(sdk, null, callback);
    }

    public RequestBuilder(ShopperSdk sdk, String endpoint, ResponseParser<T> callback) {
        // A null sdk is rejected before any field is set.
        if (sdk == null) {
            throw new IllegalArgumentException("Must have a gdk instance");
        }

        this.sdk = sdk;
        this.queryBuilder = new QueryBuilder();
        this.sdk.getContext().getApplicationContext();
        clientInfo = buildClientInfo();

        final DeviceInfo serviceRouter = sdk.getServiceRouter();
        host = serviceRouter.getProductName();

        String productVersion = serviceRouter.getProductVersion();
        // A non-empty product version from the router replaces the default "https" scheme.
        if (productVersion != null && !productVersion.equals("")) {
            scheme = productVersion;
        }

        // The call is registered with this builder before endpoint and callback are assigned.
        httpCall = RequestRegistry.newRequest(this);
        this.endpoint = endpoint;
        setCallback(callback);
    }

    public RequestBuilder<T> addJsonField(String key, JsonElement jsonElement) {
        bodyObject.add(key, jsonElement);
        return this;
    }

    public RequestBuilder<T> addBooleanField(String key, Boolean value) {
        bodyObject.addProperty(key, value);
        return this;
    }

    public RequestBuilder<T> addNumberField(String key, Number number) {
        bodyObject.addProperty(key, number);
        return this;
    }

    public RequestBuilder<T> addStringField(String key, String value) {
        bodyObject.addProperty(key, value);
        return this;
    }

    public RequestBuilder<T> addHeader(String header, String value) {
        // Null or empty names and values are dropped; a repeated name appends, e.g. adding
        // ("A","1") then ("A","2") gives A → [1, 2].
        if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(value)) {
            List<String> values;
            if (formParams.containsKey(header)) {
                values = formParams.get(header);
            } else {
                values = new ArrayList<>();
                formParams.put(header, values);
            }
            values.add(value);
        }
        return this;
    }

    public ResponseParser<T> getCallback() {
        return callbackRef.get();
    }

    public String getRequestId() {
        return rawBody;
    }

    public RequestBuilder<T> setUrl(String urlOverride) {
        this.urlOverride = urlOverride;
        return this;
    }

    public RequestBuilder<T> setLocation(double latitude, double longitude) {
        if (clientInfo == null) {
            return this;
        }

        clientInfo.addProperty("latitude",latitude);
        clientInfo.addProperty("longitude",longitude);
        return this;
    }

    public RequestBuilder<T> setMethodName(String methodNameOrNull){
        // Any text other than "get" in any case, including null, selects POST.
        if( "get".equalsIgnoreCase(methodNameOrNull) ){
            method = HttpMethod.GET;
        }else{
            method = HttpMethod.POST;
        }
        return this;
    }

    public RequestBuilder<T> setMethod(HttpMethod methodNameOrNull){
        method = methodNameOrNull;
        return this;
    }

    public JsonObject buildClientInfo() {
        final JsonObject infoJson = new JsonObject();
        final DeviceInfo props = sdk.getServiceRouter();
        props.addDeviceInfo(infoJson);
        return infoJson;
    }

    public Map<String, List<String>> getHeaders() {
        // Each value list is copied, so changes to the returned map do not reach formParams.
        final Map<String, List<String>> headerMap = new LinkedHashMap<>();
        if (formParams.isEmpty()) {
            return headerMap;
        }
        for (Map.Entry<String, List<String>> entry : formParams.entrySet()) {
            headerMap.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return headerMap;
    }

    public ShopperSdk getSdk() {
        return sdk;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public RequestBuilder<T> setCallback(ResponseParser<T> callback) {
        callbackRef = new WeakReference<>(callback);
        return this;
    }

    public synchronized JsonArray buildRequestBody() {
        if(requestBuilt ){
            return bodyArray;
        }

        // The body becomes, e.g., [{device info}, {fields…, "request_type": endpoint}]; bodyObject
        // itself receives request_type.
        bodyArray.add(clientInfo);
        JsonObject data = bodyObject;
        data.addProperty("request_type", endpoint);
        bodyArray.add(data);
        requestBuilt = true;
        return bodyArray;
    }

    /**
     * The built body is a JSON array in UTF-8 (see getBodyBytes).
     */
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    public byte[] getBodyBytes() {
        if( bodyFixed){
            return bodyBytes;
        }

        // The bytes are built once, so fields added after the first call are neither sent nor
        // signed.
        if( bodyBytes == null ){
            bodyBytes = buildRequestBody().toString().getBytes(UTF8_CHARSET);
        }
        return bodyBytes;
    }

    public synchronized String buildQueryString() {
        final StringBuilder builder = new StringBuilder();
        Formatter fmt = new Formatter(builder, Locale.US);
        appendPath(builder, fmt);

        // Only GET appends the query; POST sends just the path.
        if( method != HttpMethod.GET){
            return builder.toString();
        }
        return builder.append(queryBuilder.build()).toString();
    }

    public synchronized String buildEncodedQuery() {
        final StringBuilder builder = new StringBuilder();
        Formatter fmt = new Formatter(builder, Locale.US);
        appendPath(builder, fmt);

        if( method != HttpMethod.GET){
            return builder.toString();
        }
        return builder.append(queryBuilder.buildEncoded()).toString();
    }

    public String computeSignature(){
        if( ! signed ){
            return "";
        }

        byte [] signData;
        // The signed bytes match what is sent: the encoded path and query for GET, the body bytes
        // otherwise.
        if( method == HttpMethod.GET){
            signData = buildEncodedQuery().getBytes(UTF8_CHARSET);
        }else{
            signData = getBodyBytes();
        }

        return sdk.getSettings().sign(signData);
    }

    public String buildUrl() {
        if (!TextUtils.isEmpty(urlOverride)) {
            return urlOverride;
        }

        return String.format("%s://%s%s", scheme, host, buildQueryString());
    }

    /**
     * Hands this builder to the call and adds the signature header; the headers are read when the
     * call runs. The header is added on every call, so executing twice sends two signature values.
     */
    private void enqueueSigned() {
        httpCall.enqueue(this);

        String signature = computeSignature();
        addHeader("X-GPS-Signature",signature);
    }

    public ResponseData executeSync() throws PluginException2 {
        // The signature header is added after enqueueing, because the call reads headers when it
        // runs.
        enqueueSigned();
        try {
            if (FeatureToggle.getInstance().isEnabled() || debugLogging) {
                Logger.logErrorFormat("","Request [[ %s ]]:\n%s\n", endpoint, buildRequestBody().toString());
            }

            try {
                ResponseData data = httpCall.execute2();
                // A body that is not JSON makes parseResponseStream throw PluginException2
                // carrying the body text.
                JsonObject json = parseResponseStream(data.getStream());
                if (FeatureToggle.getInstance().isEnabled() || debugLogging) {
                    Logger.logErrorFormat("","Response [[ %s ]]:\n%s\n", endpoint, json.toString());
                }

                // The call is closed in the finally block even when parsing fails; non-service
                // errors are wrapped in PluginException2.
                return new ResponseData(json, data.getHeaders());
            } finally {
                releaseCall();
            }
        }
        catch(PluginException2 serviceException){
            // Service exceptions pass through unchanged, and any other failure is wrapped, so
            // callers see only PluginException2.
            throw serviceException;
        }
        catch (Throwable cause) {
            throw new PluginException2(cause);
        }
    }

    public T executeParsed() throws PluginException2 {
        enqueueSigned();
        try {
            ResponseData data = httpCall.execute2();
            ResponseParser<T> callback = getCallback();

            // Without a parser the response is not parsed and null is returned.
            return callback != null ? callback.parse(data) : null;
        }catch(PluginException2 serviceException){
            throw serviceException;
        }
        catch (Throwable cause) {
            throw new PluginException2(cause);
        }
        finally {
            releaseCall();
        }
    }

    public void cancel() {
        httpCall.cancel();
    }


    /**
     * Close failures are logged instead of thrown, so they cannot replace a result or an earlier
     * exception.
     */
    public void releaseCall(){
        try {
            httpCall.close();
        } catch (Throwable cause) {
            Logger.logException(cause);
        }
    }

    /**
     * Enable request/response logging
     */
    public void enableDebug(){
        debugLogging = true;
    }

    public boolean isDebug(){
        return debugLogging;
    }


    /**
     * Only the first character is peeked, then the reader is reset. A body starting with '{' or
     * '[' is parsed as JSON; anything else is read whole and thrown as a PluginException2 message.
     */
    public static JsonObject parseResponseStream(final InputStream msgStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(msgStream, "UTF-8"));
        JsonObject responseJson = null;
        // A read-ahead limit of 10 is enough for the one-character peek before reset.
        reader.mark(10);

        char firstCharacter = (char) reader.read();
        String jsonText;

        switch(firstCharacter) {
            case '{':
            case '[':
                reader.reset();
                Gson gson = new Gson();
                JsonReader jsonReader = gson.newJsonReader(reader);

                switch (jsonReader.peek()) {
                    case BEGIN_ARRAY:
                        JsonArray array = gson.fromJson(jsonReader, JsonArray.class);
                        // For an array reply, only its first element is used, and it must be an
                        // object.
                        responseJson = extractFirstObject(array);
                        break;

                    case BEGIN_OBJECT:
                        responseJson = gson.fromJson(jsonReader, JsonObject.class);
                        break;
                }

                return responseJson;

            default:
                reader.reset();
                // The "\\A" delimiter makes the Scanner return all remaining text as one token.
                Scanner s = new Scanner(reader).useDelimiter("\\A");
                jsonText = s.hasNext() ? s.next() : "";
                throw new PluginException2(jsonText);
        }
    }

    public static JsonObject extractFirstObject(JsonArray array) throws PluginException2 {
        if (array == null) {
            throw new PluginException2("Json array in response is missing");
        }

        if (array.size() < 1) {
            throw new PluginException2("Json array in response is empty");
        }

        JsonElement element = array.get(0);
        if (!element.isJsonObject()) {
            throw new PluginException2("Element in json array is not a json object");
        }

        return element.getAsJsonObject();
    }

    public enum HttpMethod {GET, POST}

    public synchronized void appendPath(StringBuilder builder, Formatter fmt) {
        DeviceInfo serviceRouter = sdk.getServiceRouter();
        String serviceName = "mobile";
        // E.g. client version 3, platform 1, release 7 and endpoint "login" give
        // "/mobile/3/1/7/login"; the three router values must be integer types for %d.
        fmt.format("/%s/%d/%d/%d/%s", serviceName, serviceRouter.getClientVersion(),
                serviceRouter.getPlatformId(), serviceRouter.getReleaseId(), endpoint);
        // POST, or a GET whose query was already appended, returns here; the first GET call sets
        // queryAppended.
        if (method == HttpMethod.POST || queryAppended) {
            return;
        }
        queryAppended = true;
    }
}
