// Stand-in for the card plug-in backend's more-menu endpoints (profile and its edits, alert settings,
// freeze / unfreeze, digital card, wallets, e-statement enrollment), which can't be had here. The
// signed-in card holder's account, profile, alert and statement settings are kept in backend.state;
// the guarded features (digital card, unfreeze, wallets, profile edits) share the backend's
// verification steps: a risk check asks for the card's CVV or the SSN, the answer (encrypted with the test certificate) is checked against
// the account, a passcode may follow, and the last step names the feature's section.
package pluginapi;

import static pluginapi.PluginBackend.answer;
import static pluginapi.SignInEndpoints.decrypt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Set;

public final class MoreEndpoints {

    /**
     * backend.state key: the card holder's account (JsonObject), the one account_fetch answers with
     * (its "frozen" is what freeze / unfreeze change); verification reads first_name, last_name,
     * account_number, cvv, dob, ssn, zip, expiration_date, network_type, verify_by ("cvv" or "ssn")
     * and passcode (whether a passcode step follows verification) from it.
     */
    public static final String ACCOUNT = "homeAccount";
    /** backend.state key: the card holder's profile (JsonObject, the fields edit_profile takes). */
    public static final String PROFILE = "more.profile";
    /** backend.state key: the alert settings (JsonObject of booleans). */
    public static final String ALERTS = "more.alerts";
    /** backend.state key: the statement delivery (String: PAPER, ELECTRONIC, ELECTRONIC_AND_PAPER), as ebills_enrollment_get answers it. */
    public static final String EBILLS = "statementDelivery";
    /** backend.state key: the passcode last sent (String), as the holder's phone would receive it. */
    public static final String PASSCODE = "more.passcode";
    /** backend.state key: the flow waiting for its passcode (String, the flow's prefix). */
    public static final String PENDING = "more.pending";
    /** backend.state key: the sections verification opened, as "session key|section" (Set of String). */
    public static final String ALLOWED = "more.allowed";

    static final String[] PROFILE_FIELDS = {"first_name", "last_name", "email", "address1", "address2", "city",
            "territory", "zip", "mobile_phone_number", "home_phone_number", "work_phone_number"};

    static final String[] ALERT_FIELDS = {"account_past_due_alerts", "payment_due_alerts", "payment_received_alerts",
            "promo_expiration_alerts", "offer_enrollment", "purchase_approved", "purchase_declined"};

    static final String[] STATEMENT_TYPES = {"PAPER", "ELECTRONIC", "ELECTRONIC_AND_PAPER"};

    private MoreEndpoints() {
    }

    /** @param key the private key of the certificate the plug-in encrypts the CVV, DOB, SSN and ZIP with */
    public static void install(PluginBackend backend, PrivateKey key) {
        backend.state.putIfAbsent(PROFILE, new JsonObject());
        JsonObject alerts = new JsonObject();
        for (String field : ALERT_FIELDS) {
            alerts.addProperty(field, false);
        }
        backend.state.putIfAbsent(ALERTS, alerts);
        backend.state.putIfAbsent(EBILLS, "PAPER");
        backend.state.putIfAbsent(ALLOWED, java.util.concurrent.ConcurrentHashMap.newKeySet());
        on(backend, "profile", (call, b) -> withStatus(((JsonObject) b.state.get(PROFILE)).deepCopy(), "200", ""));
        on(backend, "edit_profile", MoreEndpoints::editProfile);
        on(backend, "get_alerts", (call, b) -> withStatus(((JsonObject) b.state.get(ALERTS)).deepCopy(), "200", ""));
        on(backend, "set_alerts", MoreEndpoints::setAlerts);
        on(backend, "credit_card_freeze", (call, b) -> freeze(call, b, true));
        on(backend, "credit_card_unfreeze", (call, b) -> freeze(call, b, false));
        on(backend, "ebills_enrollment_get", (call, b) -> ebills(b));
        on(backend, "ebills_enrollment_set", MoreEndpoints::setEbills);
        on(backend, "wallet_account_info", (call, b) -> walletAccount(b));
        on(backend, "get_wallets_idi_pass", MoreEndpoints::idiPass);
        verification(backend, key, "digital_card", "digital_card_eligibility", "digital_card_verification", "home");
        verification(backend, key, "credit_card_unfreeze", "credit_card_unfreeze_evaluate_risk",
                "credit_card_unfreeze_eligibility", "credit_card_unfreeze");
        verification(backend, key, "wallets", "wallets_evaluate_risk", "wallets_eligibility", "wallet_provision");
        verification(backend, key, "edit_profile", "edit_profile_evaluate_risk", "edit_profile_eligibility", "edit_profile");
    }

    /** These endpoints answer only a signed-in session. */
    static void on(PluginBackend backend, String endpoint, PluginBackend.Handler handler) {
        backend.sessionEndpoints.add(endpoint);
        backend.on(endpoint, handler);
    }

    static JsonObject account(PluginBackend backend) {
        JsonObject account = (JsonObject) backend.state.get(ACCOUNT);
        if (account == null) {
            throw new IllegalStateException("no account in backend.state");
        }
        return account;
    }

    static JsonObject editProfile(PluginBackend.Call call, PluginBackend backend) {
        JsonObject profile = (JsonObject) backend.state.get(PROFILE);
        for (String field : new String[]{"first_name", "last_name", "address1", "city", "territory", "zip"}) {
            if (string(call.body, field) == null || string(call.body, field).isEmpty()) {
                return answer("400", "", "Missing profile field: " + field);
            }
        }
        synchronized (profile) {
            for (String field : PROFILE_FIELDS) {
                if (call.body.has(field)) {
                    profile.add(field, call.body.get(field).deepCopy());
                }
            }
            if (call.body.has("annual_net_income")) {
                profile.addProperty("annual_net_income", call.body.get("annual_net_income").getAsInt());
            }
        }
        return answer("200", "", "SUCCESS");
    }

    static JsonObject setAlerts(PluginBackend.Call call, PluginBackend backend) {
        JsonObject alerts = (JsonObject) backend.state.get(ALERTS);
        synchronized (alerts) {
            for (String field : ALERT_FIELDS) {
                if (call.body.has(field)) {
                    alerts.addProperty(field, call.body.get(field).getAsBoolean());
                }
            }
        }
        return withStatus(alerts.deepCopy(), "200", "SUCCESS");
    }

    @SuppressWarnings("unchecked")
    static JsonObject freeze(PluginBackend.Call call, PluginBackend backend, boolean frozen) {
        JsonObject account = account(backend);
        if (!frozen && !((Set<String>) backend.state.get(ALLOWED)).contains(call.sessionKey + "|credit_card_unfreeze")) {
            return answer("403", "", "Verify your identity to unfreeze the card.");
        }
        account.addProperty("frozen", frozen);
        return answer("200", "", "SUCCESS");
    }

    static JsonObject ebills(PluginBackend backend) {
        JsonObject answer = answer("200", "", "SUCCESS");
        answer.addProperty("enrollment_type", (String) backend.state.get(EBILLS));
        return answer;
    }

    static JsonObject setEbills(PluginBackend.Call call, PluginBackend backend) {
        String type = string(call.body, "enrollment_type");
        for (String known : STATEMENT_TYPES) {
            if (known.equals(type)) {
                backend.state.put(EBILLS, type);
                return ebills(backend);
            }
        }
        return answer("400", "", "Unknown enrollment type.");
    }

    static JsonObject walletAccount(PluginBackend backend) {
        JsonObject account = account(backend);
        JsonObject answer = answer("200", "", "");
        for (String field : new String[]{"first_name", "last_name", "network_type"}) {
            answer.add(field, account.get(field));
        }
        answer.addProperty("last_4_acct_no", last4(account));
        return answer;
    }

    static JsonObject idiPass(PluginBackend.Call call, PluginBackend backend) {
        if (string(call.body, "issuer_nonce") == null || string(call.body, "issuer_app_pass") == null) {
            return answer("400", "", "Missing wallet pass request fields.");
        }
        JsonObject answer = answer("200", "", "");
        answer.addProperty("idi_pass", Integer.toHexString((string(call.body, "issuer_nonce")
                + string(call.body, "issuer_app_pass") + last4(account(backend))).hashCode()));
        return answer;
    }

    /**
     * One guarded feature: the risk check, the CVV/DOB or SSN/ZIP check, the passcode request and
     * submit ({@code prefix}_otp_request / _otp_submit), then the feature's own section.
     */
    static void verification(PluginBackend backend, PrivateKey key, String prefix, String risk, String check, String section) {
        on(backend, risk, (call, b) -> {
            String by = account(b).get("verify_by").getAsString();
            return answer("300", by, "");
        });
        on(backend, check, (call, b) -> {
            JsonObject account = account(b);
            boolean cvv = call.body.has("cvv");
            boolean matches = cvv
                    ? same(account, "cvv", decrypt(key, call.body, "cvv")) && same(account, "dob", decrypt(key, call.body, "dob"))
                    : ssnMatches(account, decrypt(key, call.body, "ssn")) && same(account, "zip", decrypt(key, call.body, "zip_code"));
            if (!matches) {
                return answer("400", "", "The information you entered does not match our records.");
            }
            if (account.has("passcode") && account.get("passcode").getAsBoolean()) {
                b.state.put(PENDING, prefix);
                JsonObject answer = answer("300", "delivery", "");
                JsonArray methods = new JsonArray();
                methods.add(option("sms", "Text message"));
                methods.add(option("voice", "Phone call"));
                answer.add("delivery_methods", methods);
                JsonArray phones = new JsonArray();
                phones.add(option("0", "(***) ***-" + last4(account)));
                answer.add("phone_options", phones);
                return answer;
            }
            return granted(call, b, section);
        });
        on(backend, prefix + "_otp_request", (call, b) -> {
            if (!prefix.equals(b.state.get(PENDING)) || string(call.body, "delivery_mode") == null
                    || !"0".equals(string(call.body, "phone_number"))) {
                return answer("400", "", "Choose a phone number and how to receive the code.");
            }
            b.state.put(PASSCODE, String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000)));
            return answer("200", "", "");
        });
        on(backend, prefix + "_otp_submit", (call, b) -> {
            Object passcode = b.state.get(PASSCODE);
            if (!prefix.equals(b.state.get(PENDING)) || passcode == null || !passcode.equals(string(call.body, "code"))) {
                return answer("400", "", "The code you entered is not correct.");
            }
            b.state.remove(PENDING);
            b.state.remove(PASSCODE);
            return granted(call, b, section);
        });
    }

    /** The last verification answer: the section now allowed, with the digital card's own data. */
    @SuppressWarnings("unchecked")
    static JsonObject granted(PluginBackend.Call call, PluginBackend backend, String section) {
        JsonObject answer = answer("300", section, "");
        JsonArray sections = new JsonArray();
        sections.add(section);
        answer.add("allowed_sections", sections);
        ((Set<String>) backend.state.get(ALLOWED)).add(call.sessionKey + "|" + section);
        if ("home".equals(section)) {
            JsonObject account = account(backend);
            for (String field : new String[]{"account_number", "cvv", "expiration_date", "first_name", "last_name"}) {
                answer.add(field, account.get(field));
            }
            answer.addProperty("last_4_acct_no", last4(account));
        }
        return answer;
    }

    static boolean same(JsonObject account, String field, String value) {
        return value != null && account.has(field) && account.get(field).getAsString().equals(value);
    }

    /** The SSN or its last four digits. */
    static boolean ssnMatches(JsonObject account, String value) {
        String ssn = account.has("ssn") ? account.get("ssn").getAsString() : "";
        return value != null && value.length() >= 4 && ssn.endsWith(value);
    }

    static String last4(JsonObject account) {
        String number = account.get("account_number").getAsString();
        return number.substring(Math.max(0, number.length() - 4));
    }

    static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonObject option(String id, String label) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("label", label);
        return option;
    }

    static JsonObject withStatus(JsonObject answer, String code, String message) {
        answer.add("message", answer(code, "", message).get("message"));
        return answer;
    }
}
