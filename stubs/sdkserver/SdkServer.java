// Stand-in for the device-risk SDK's server (com.belnevio), which can't be had here: a plain HTTP
// server on this machine that takes the SDK's multipart POST in its envelope (AES-GCM body, the
// AES key wrapped with RSA-OAEP for the server's encryption key, a signed header), keeps state
// (registration, signature lists, logs, pending messages, device token) and answers in the same
// envelope, signed with its own signing key (RSA-PSS) and wrapped for the SDK's key. Its server
// keys carry no signature from the SDK's embedded key: that check can't pass for them.
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SdkServer implements Closeable {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final HttpServer server;
    private final KeyPair signing = rsa();
    private final KeyPair encryption = rsa();
    private final SecureRandom random = new SecureRandom();

    /** Application object types of the requests, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Messages waiting for the device, as the server's items (JSON objects). */
    public final List<JsonObject> pendingMessages = new CopyOnWriteArrayList<>();
    /** Signature list versions the server holds, by list type. */
    public final Map<String, String> listVersions = new ConcurrentHashMap<>();
    public volatile boolean registered;
    public volatile String deviceToken;
    public volatile int logsReceived;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server keys message as the SDK reads it (its signature is empty: see above). */
    public String serverKeysMessage() {
        return "{\"signingPubKey\":\"" + b64(signing.getPublic().getEncoded()) + "\",\"encryptionPubKey\":\""
            + b64(encryption.getPublic().getEncoded()) + "\",\"signature\":\"\"}";
    }

    /** A reply holding the given application objects (a JSON array), sealed for the SDK's key. */
    public byte[] seal(String objs, PublicKey sdkKey) throws GeneralSecurityException {
        byte[] body = ("{\"version\":\"1.1\",\"objs\":" + objs + "}").getBytes(StandardCharsets.UTF_8);
        SecretKey aesKey = aes();
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
        byte[] encryptedBody = gcm.doFinal(body);
        Cipher oaep = Cipher.getInstance("RSA/NONE/OAEPPadding", BC);
        oaep.init(Cipher.ENCRYPT_MODE, sdkKey);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String header = "{\"antiReplay\":{\"messageId\":\"0.s" + random.nextLong() + "\",\"time\":\"" + time.format(new Date())
            + "\"},\"crypto\":{\"wrappedSymEnckey\":\"" + b64(oaep.doFinal(aesKey.getEncoded())) + "\",\"iv\":\"" + b64(iv)
            + "\",\"body-md\":\"" + b64(sha256(body)) + "\"}}";
        String digest = b64(sha256(header.getBytes(StandardCharsets.UTF_8)));
        Signature pss = Signature.getInstance("SHA256WithRSA/PSS", BC);
        pss.initSign(signing.getPrivate());
        pss.update(digest.getBytes(StandardCharsets.UTF_8));
        return ("{\"encryptedBody\":\"" + b64(encryptedBody) + "\",\"header\":{\"data\":\""
            + b64(header.getBytes(StandardCharsets.UTF_8)) + "\",\"digest\":\"" + digest
            + "\",\"gzip\":false},\"integrity\":{\"signature\":\"" + b64(pss.sign()) + "\"}}").getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            JsonObject envelope = JsonParser.parseString(payloadPart(exchange)).getAsJsonObject();
            JsonObject header = JsonParser.parseString(new String(unb64(envelope.getAsJsonObject("header")
                .get("data").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject crypto = header.getAsJsonObject("crypto");
            Cipher oaep = Cipher.getInstance("RSA/NONE/OAEPPadding", BC);
            oaep.init(Cipher.DECRYPT_MODE, encryption.getPrivate());
            byte[] key = oaep.doFinal(unb64(crypto.get("wrappedSymEnckey").getAsString()));
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, unb64(crypto.get("iv").getAsString())));
            byte[] body = gcm.doFinal(unb64(envelope.get("encryptedBody").getAsString()));
            if (envelope.getAsJsonObject("header").get("gzip").getAsBoolean()) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            PublicKey sdkKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(unb64(crypto.get("signingPubkey").getAsString())));
            JsonArray answer = new JsonArray();
            for (JsonElement obj : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("objs")) {
                answer(obj.getAsJsonObject(), answer);
            }
            reply = seal(answer.toString(), sdkKey);
        } catch (Exception e) {
            status = 400;
            reply = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void answer(JsonObject obj, JsonArray answer) {
        String type = obj.get("type").getAsString();
        JsonObject data = obj.has("data") && obj.get("data").isJsonObject() ? obj.getAsJsonObject("data") : new JsonObject();
        requests.add(type);
        switch (type) {
            case "registration_request":
                registered = true;
                answer.add(object("registration_response", "{\"signature_lists\":[]}"));
                answer.add(object("server_instruction_set", "{\"settings\":{\"disabled_logs\":[],\"replay_detection\":"
                    + "{\"status\":\"enable\",\"threshold_time\":600},\"sdk_debug_logging_state_enabled\":false},"
                    + "\"license\":{\"entitlements\":[\"inmobile\",\"inauthenticate\"],\"expiration_date\":0}}"));
                break;
            case "unregister":
                registered = false;
                break;
            case "request":
            case "request_delta":
                String list = data.has("type") ? data.get("type").getAsString() : "";
                answer.add(object("signature_list", "{\"type\":\"" + list + "\",\"version\":\""
                    + listVersions.getOrDefault(list, "1") + "\",\"entry\":[]}"));
                break;
            case "customer_messages_get":
                JsonArray items = new JsonArray();
                pendingMessages.forEach(items::add);
                JsonObject messages = new JsonObject();
                messages.add("items", items);
                JsonObject reply = new JsonObject();
                reply.addProperty("type", "customer_messages");
                reply.add("data", messages);
                answer.add(reply);
                break;
            case "acknowledge_inauthenticate_message":
                String id = data.has("confirmationId") ? data.get("confirmationId").getAsString() : null;
                pendingMessages.removeIf(m -> m.has("confirmationID") && m.get("confirmationID").getAsString().equals(id));
                break;
            case "update_inauthenticate_enrollment":
                deviceToken = data.has("deviceToken") ? data.get("deviceToken").getAsString() : null;
                break;
            default:
                logsReceived++;
        }
    }

    private static JsonObject object(String type, String data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", type);
        obj.add("data", JsonParser.parseString(data));
        return obj;
    }

    /** The body of the request's first multipart part (the SDK sends one, named "payload"). */
    private static String payloadPart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String all = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int start = all.indexOf("\r\n\r\n", all.indexOf(boundary)) + 4;
        String part = all.substring(start, all.indexOf("\r\n" + boundary, start));
        return new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKey aes() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return generator.generateKey();
    }

    private static byte[] sha256(byte[] bytes) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] unb64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
