// Stand-in for the card plug-in backend's sign-in endpoints (login, the login one-time passcode's
// delivery and submit): one user, whose encrypted id and password it decrypts with the private key of
// the certificate it serves, and a passcode it "sends"; a good passcode hands out the session key and
// names the account's card by its last four digits (user_info.last4).
package pluginapi;

import static pluginapi.PluginBackend.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Base64;

import javax.crypto.Cipher;

public final class SignInEndpoints {

    private SignInEndpoints() {
    }

    /** Keeps the user in backend.state ("user", "password", "passcode") and registers the endpoints. */
    public static void install(PluginBackend backend, PrivateKey key, String user, String password, String passcode) {
        backend.state.put("user", user);
        backend.state.put("password", password);
        backend.state.put("passcode", passcode);
        backend.on("login", (call, b) -> {
            if (!b.state.get("user").equals(decrypt(key, call.body, "user"))
                    || !b.state.get("password").equals(decrypt(key, call.body, "password"))) {
                return answer("400", "", "The user ID or password you entered is incorrect.");
            }
            JsonObject answer = answer("300", "delivery", "");
            answer.add("delivery_methods", options("sms", "Text message"));
            answer.add("phone_options", options("1", "(***) ***-0100"));
            answer.addProperty("gps_syf_profileid", "profile-1");
            return answer;
        });
        backend.on("login_otp_request", (call, b) -> answer("200", "", ""));
        backend.on("login_otp_submit", (call, b) -> {
            if (!b.state.get("passcode").equals(call.body.get("code").getAsString())) {
                return answer("400", "login", "The code you entered is incorrect.");
            }
            JsonObject answer = answer("300", "account", "");
            answer.addProperty("success", true);
            answer.add("fs_auth", new JsonObject());
            answer.addProperty("accountID", "600000000001234"); // the user's account (the home stand-in's account_id)
            answer.addProperty("gps_syf_profileid", "profile-1");
            String card = (String) b.state.get("card"); // the account's card number (CredentialsEndpoints)
            if (card != null) {
                JsonObject userInfo = new JsonObject();
                userInfo.addProperty("last4", card.substring(Math.max(0, card.length() - 4)));
                answer.add("user_info", userInfo);
            }
            answer.addProperty("__session", b.openSession());
            return answer;
        });
    }

    static JsonArray options(String id, String label) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("label", label);
        JsonArray options = new JsonArray();
        options.add(option);
        return options;
    }

    /** A field the plug-in encrypted with the served certificate's public key (RSA, Base64). */
    static String decrypt(PrivateKey key, JsonObject body, String field) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getMimeDecoder().decode(body.get(field).getAsString());
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
