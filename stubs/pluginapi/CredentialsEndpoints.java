// Stand-in for the card plug-in backend's password reset, user-id lookup and registration endpoints:
// eligibility (user id or card number with zip code, sent encrypted), verification (the last four SSN
// digits), then the new password, the user id, or the new profile. The user and the account are the
// ones SignInEndpoints keeps in backend.state, with the card number, zip code and SSN digits given here.
package pluginapi;

import static pluginapi.PluginBackend.answer;
import static pluginapi.SignInEndpoints.decrypt;

import com.google.gson.JsonObject;

import java.security.PrivateKey;

public final class CredentialsEndpoints {

    private CredentialsEndpoints() {
    }

    public static void install(PluginBackend backend, PrivateKey key, String card, String zip, String ssnLastFour) {
        backend.state.put("card", card);
        backend.state.put("zip", zip);
        backend.state.put("ssnLastFour", ssnLastFour);
        backend.on("password_reset_eligibility", (call, b) ->
                b.state.get("user").equals(decrypt(key, call.body, "user_id"))
                        && b.state.get("zip").equals(decrypt(key, call.body, "zip_code"))
                        ? answer("300", "ssn", "") : answer("400", "", "We could not find that user ID."));
        backend.on("password_reset_verification", (call, b) ->
                verified(call, b) ? answer("300", "updatePassword", "") : wrongDigits());
        backend.on("password_reset_update", (call, b) -> {
            if (!b.state.get("user").equals(decrypt(key, call.body, "user_id"))) {
                return answer("400", "", "We could not find that user ID.");
            }
            b.state.put("password", decrypt(key, call.body, "password"));
            return answer("300", "", "");
        });
        backend.on("lookup_userid_eligibility", (call, b) -> cardAndZip(key, call, b)
                ? answer("300", "ssn", "") : answer("400", "", "We could not find that account."));
        backend.on("lookup_userid_verification", (call, b) -> {
            if (!verified(call, b)) {
                return wrongDigits();
            }
            JsonObject answer = answer("300", "", "");
            answer.addProperty("user_id", (String) b.state.get("user"));
            return answer;
        });
        backend.on("user_registration_eligibility", (call, b) -> cardAndZip(key, call, b)
                ? answer("300", "ssn", "") : answer("400", "", "We could not find that account."));
        backend.on("user_registration_verification", (call, b) ->
                verified(call, b) ? answer("300", "registration_create", "") : wrongDigits());
        backend.on("user_registration_create", (call, b) -> {
            String user = decrypt(key, call.body, "user_id");
            b.state.put("user", user);
            b.state.put("password", decrypt(key, call.body, "password"));
            b.state.put("email", decrypt(key, call.body, "email"));
            JsonObject answer = answer("300", "", "");
            answer.addProperty("user_id", user);
            return answer;
        });
    }

    private static boolean cardAndZip(PrivateKey key, PluginBackend.Call call, PluginBackend b) throws java.io.IOException {
        return b.state.get("card").equals(decrypt(key, call.body, "account_number"))
                && b.state.get("zip").equals(decrypt(key, call.body, "zip_code"));
    }

    private static boolean verified(PluginBackend.Call call, PluginBackend b) {
        return b.state.get("ssnLastFour").equals(call.body.get("validation_code").getAsString());
    }

    private static JsonObject wrongDigits() {
        return answer("400", "", "The digits you entered do not match our records.");
    }
}
