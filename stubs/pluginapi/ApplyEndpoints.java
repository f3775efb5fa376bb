// Stand-in for the card plug-in backend's credit application endpoints (credit_card_apply and its
// passcode steps), which can't be had here: applicants are kept in backend.state by SSN with the
// decision the backend gives them; an application missing a required field is refused (code 400);
// an applicant whose phone must be verified first gets the delivery options, a passcode request
// and a passcode submit, whose answer is the decision.
package pluginapi;

import static pluginapi.PluginBackend.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApplyEndpoints {

    /** backend.state key: Map of SSN to Applicant. */
    public static final String APPLICANTS = "apply.applicants";
    /** backend.state key: the application waiting for its passcode (JsonObject of the apply call). */
    public static final String PENDING = "apply.pending";
    /** backend.state key: the passcode last sent (String), as the applicant's phone would receive it. */
    public static final String PASSCODE = "apply.passcode";
    /** backend.state key: the decisions given, in order (JsonArray of the decision answers). */
    public static final String DECISIONS = "apply.decisions";

    static final String[] REQUIRED = {"first_name", "last_name", "address1", "city", "state", "zip",
            "ssn_itin", "dob", "annual_net_income", "email"};

    static final String[][] DELIVERY_METHODS = {{"sms", "Text message"}, {"voice", "Phone call"}};

    /** What the backend decides for one applicant. */
    public static final class Applicant {
        /** approval, declined, referred or fraud. */
        public final String action;
        /** The decision's own fields (credit_line, temp_pass, first_purchase_discount, ...). */
        public final JsonObject details;
        /** Whether the applicant's phone must be verified by passcode before the decision. */
        public final boolean passcode;

        public Applicant(String action, JsonObject details, boolean passcode) {
            this.action = action;
            this.details = details;
            this.passcode = passcode;
        }
    }

    private ApplyEndpoints() {
    }

    public static void install(PluginBackend backend) {
        backend.state.putIfAbsent(APPLICANTS, new ConcurrentHashMap<String, Applicant>());
        backend.state.putIfAbsent(DECISIONS, new JsonArray());
        backend.on("credit_card_apply", ApplyEndpoints::apply);
        backend.on("credit_card_apply_otp_request", ApplyEndpoints::passcodeRequest);
        backend.on("credit_card_apply_otp_submit", ApplyEndpoints::passcodeSubmit);
    }

    @SuppressWarnings("unchecked")
    public static void addApplicant(PluginBackend backend, String ssn, Applicant applicant) {
        ((Map<String, Applicant>) backend.state.get(APPLICANTS)).put(ssn, applicant);
    }

    static JsonObject apply(PluginBackend.Call call, PluginBackend backend) {
        JsonObject user = call.body.has("user_data") ? call.body.getAsJsonObject("user_data") : new JsonObject();
        StringBuilder missing = new StringBuilder();
        for (String field : REQUIRED) {
            if (!user.has(field) || user.get(field).getAsString().isEmpty()) {
                missing.append(missing.length() == 0 ? "" : ", ").append(field);
            }
        }
        if (!user.has("phone") && !user.has("mobile_phone")) {
            missing.append(missing.length() == 0 ? "" : ", ").append("phone");
        }
        if (!call.body.has("device_fingerprint")) {
            missing.append(missing.length() == 0 ? "" : ", ").append("device_fingerprint");
        }
        if (missing.length() > 0) {
            return answer("400", "", "Missing application fields: " + missing);
        }
        Applicant applicant = applicant(backend, user.get("ssn_itin").getAsString());
        if (applicant.passcode) {
            backend.state.put(PENDING, call.body);
            JsonObject answer = answer("300", "delivery", "Verify your phone number to continue.");
            JsonArray methods = new JsonArray();
            for (String[] method : DELIVERY_METHODS) {
                methods.add(option(method[0], method[1]));
            }
            answer.add("delivery_methods", methods);
            JsonArray phones = new JsonArray();
            phones.add(option("0", masked(phone(user))));
            answer.add("phone_options", phones);
            return answer;
        }
        return decision(backend, user, applicant, "200");
    }

    static JsonObject passcodeRequest(PluginBackend.Call call, PluginBackend backend) {
        JsonObject pending = (JsonObject) backend.state.get(PENDING);
        if (pending == null) {
            return answer("400", "", "There is no application to verify.");
        }
        String mode = string(call.body, "delivery_mode");
        boolean known = false;
        for (String[] method : DELIVERY_METHODS) {
            known |= method[0].equals(mode);
        }
        if (!known || !"0".equals(string(call.body, "phone_number"))) {
            return answer("400", "", "Choose a phone number and how to receive the code.");
        }
        backend.state.put(PASSCODE, String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000)));
        return answer("200", "", "");
    }

    static JsonObject passcodeSubmit(PluginBackend.Call call, PluginBackend backend) {
        JsonObject pending = (JsonObject) backend.state.get(PENDING);
        Object passcode = backend.state.get(PASSCODE);
        if (pending == null || passcode == null || !passcode.equals(string(call.body, "code"))) {
            return answer("400", "", "The code you entered is not correct.");
        }
        backend.state.remove(PENDING);
        backend.state.remove(PASSCODE);
        JsonObject user = pending.getAsJsonObject("user_data");
        return decision(backend, user, applicant(backend, user.get("ssn_itin").getAsString()), "300");
    }

    @SuppressWarnings("unchecked")
    static Applicant applicant(PluginBackend backend, String ssn) {
        Applicant applicant = ((Map<String, Applicant>) backend.state.get(APPLICANTS)).get(ssn);
        // An applicant the backend has no record of is referred for review.
        return applicant != null ? applicant : new Applicant("referred", new JsonObject(), false);
    }

    static JsonObject decision(PluginBackend backend, JsonObject user, Applicant applicant, String code) {
        JsonObject answer = answer(code, applicant.action, "");
        answer.addProperty("first_name", user.get("first_name").getAsString());
        answer.addProperty("last_name", user.get("last_name").getAsString());
        answer.addProperty("zip", user.get("zip").getAsString());
        String ssn = user.get("ssn_itin").getAsString();
        answer.addProperty("last_4_ssn", ssn.substring(Math.max(0, ssn.length() - 4)));
        answer.addProperty("phone_number", phone(user));
        JsonArray decisions = (JsonArray) backend.state.get(DECISIONS);
        answer.addProperty("transaction_id", String.format(Locale.US, "T%08d", decisions.size() + 1));
        answer.addProperty("reference_number", answer.get("transaction_id").getAsString());
        for (Map.Entry<String, com.google.gson.JsonElement> entry : applicant.details.entrySet()) {
            answer.add(entry.getKey(), entry.getValue().deepCopy());
        }
        decisions.add(answer.deepCopy());
        return answer;
    }

    static String phone(JsonObject user) {
        return user.has("mobile_phone") ? user.get("mobile_phone").getAsString() : user.get("phone").getAsString();
    }

    static String masked(String phone) {
        return "(***) ***-" + phone.substring(Math.max(0, phone.length() - 4));
    }

    static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    static JsonObject option(String id, String label) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("label", label);
        return option;
    }
}
