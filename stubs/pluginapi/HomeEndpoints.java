// Stand-in for the card plug-in backend's account home, snapshot, activity, statement, rewards, offers,
// banner and feedback endpoints (account_fetch, fetch_snapshot, account_activity, statement_list,
// statement, ebills_enrollment_get, rewards_balance_get, rewards_certificates_get, shop_with_points,
// promotions, banners, submit_feedback), which can't be had here. Answers carry the status
// PluginBackend.answer builds, as ApiResponse reads it, and the data as Account (and the snapshot's
// accounts, Account.parseSnapshotData), TransactionHistory (TransactionItem, AuthorizationDetails,
// FilterOption), PdfStatementsLoader / StatementInfo, EStatementPresenter, RewardsManager (Rewards,
// Certificate), ShopPointsManager, OffersManager (Offer, Store), BannerConfig (PromoBanner) and
// FeedbackRequestFactory read or write it. The state lives in backend.state.
package pluginapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeEndpoints {

    /** The account as account_fetch answers it (account_id, account_type, first_name, current_balance ...). */
    public static final String ACCOUNT = "homeAccount";
    /** Bill cycles ({label, value}); the first is the current one, which the key "-1" also names. */
    public static final String BILL_CYCLES = "billCycles";
    /** Posted transactions by bill cycle value (TransactionItem's fields). */
    public static final String TRANSACTIONS = "transactions";
    /** Pending authorizations (AuthorizationDetails' fields). */
    public static final String PENDING_AUTHS = "pendingAuths";
    /** Statements ({label, value, statement, legal_insert}); "statement" is the location statement asks for. */
    public static final String STATEMENTS = "statements";
    /** PDF bytes by statement location. */
    public static final String PDFS = "pdfs";
    /** Statement delivery: PAPER, ELECTRONIC or ELECTRONIC_AND_PAPER. */
    public static final String DELIVERY = "statementDelivery";
    /** rewards_balance_get's answer (current_balance, certificate_threshold ...). */
    public static final String REWARDS = "rewards";
    /** Certificates: redeemable, redeemed and expired lists (Certificate's fields). */
    public static final String CERTIFICATES = "certificates";
    /** Shop-with-points total (an Integer). */
    public static final String POINTS = "shopPoints";
    /** Offers (Offer's fields) and the stores they name (store_id ...). */
    public static final String OFFERS = "offers";
    public static final String STORES = "stores";
    /** Banners (PromoBanner's fields with "image", the image's file name), sent with image records {object_id, image}. */
    public static final String BANNERS = "banners";
    /** Feedback received: {category, text, user_contact}. */
    public static final String FEEDBACK = "feedback";

    /** Transactions per page of account_activity. */
    public static final int PAGE_SIZE = 10;

    private static final String[] SESSION_ENDPOINTS = {
            "account_fetch", "fetch_snapshot", "account_activity", "statement_list", "statement",
            "ebills_enrollment_get", "rewards_balance_get", "rewards_certificates_get", "shop_with_points", "promotions",
            "submit_feedback"};

    private HomeEndpoints() {
    }

    public static void install(PluginBackend backend) {
        JsonObject account = new JsonObject();
        account.addProperty("account_id", "600000000001234");
        account.addProperty("account_type", "PLCC");
        account.addProperty("card_art_label", "");
        account.addProperty("first_name", "Pat");
        account.addProperty("current_balance", "432.10");
        account.addProperty("available_credit", "1567.90");
        account.addProperty("minimum_payment_due", "25.00");
        account.addProperty("payment_due_date", "01/05/2027");
        account.addProperty("past_due", false);
        account.addProperty("frozen", false);
        backend.state.putIfAbsent(ACCOUNT, account);
        backend.state.putIfAbsent(BILL_CYCLES, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(TRANSACTIONS, new ConcurrentHashMap<String, List<JsonObject>>());
        backend.state.putIfAbsent(PENDING_AUTHS, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(STATEMENTS, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(PDFS, new ConcurrentHashMap<String, byte[]>());
        backend.state.putIfAbsent(DELIVERY, "ELECTRONIC");
        JsonObject rewards = new JsonObject();
        rewards.addProperty("current_balance", 0);
        rewards.addProperty("certificate_threshold", 0);
        backend.state.putIfAbsent(REWARDS, rewards);
        JsonObject certificates = new JsonObject();
        certificates.add("redeemable_certificates", new JsonArray());
        certificates.add("redeemed_certificates", new JsonArray());
        certificates.add("expired_certificates", new JsonArray());
        certificates.addProperty("total_available_certificate_dollars", 0);
        backend.state.putIfAbsent(CERTIFICATES, certificates);
        backend.state.putIfAbsent(POINTS, 0);
        backend.state.putIfAbsent(OFFERS, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(STORES, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(BANNERS, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(FEEDBACK, new CopyOnWriteArrayList<JsonObject>());
        for (String endpoint : SESSION_ENDPOINTS) {
            backend.sessionEndpoints.add(endpoint);
        }

        backend.on("account_fetch", (call, b) -> ok(((JsonObject) b.state.get(ACCOUNT)).deepCopy()));
        backend.on("fetch_snapshot", (call, b) -> {
            JsonObject answer = ok(new JsonObject());
            answer.add("accounts", array(List.of(((JsonObject) b.state.get(ACCOUNT)).deepCopy())));
            return answer;
        });
        backend.on("account_activity", HomeEndpoints::accountActivity);
        backend.on("statement_list", (call, b) -> {
            JsonObject answer = ok(new JsonObject());
            answer.add("bill_cycles", array(list(b, STATEMENTS)));
            answer.addProperty("client_id", "home");
            return answer;
        });
        backend.on("statement", (call, b) -> {
            byte[] pdf = HomeEndpoints.<Map<String, byte[]>>get(b, PDFS).get(string(call.body, "location"));
            if (pdf == null) {
                return status("404", "Statement not found");
            }
            JsonObject answer = ok(new JsonObject());
            answer.addProperty("pdf", Base64.getEncoder().encodeToString(pdf));
            return answer;
        });
        backend.on("ebills_enrollment_get", (call, b) -> {
            JsonObject answer = ok(new JsonObject());
            answer.addProperty("enrollment_type", (String) b.state.get(DELIVERY));
            return answer;
        });
        backend.on("rewards_balance_get", (call, b) -> ok(((JsonObject) b.state.get(REWARDS)).deepCopy()));
        backend.on("rewards_certificates_get", (call, b) -> ok(((JsonObject) b.state.get(CERTIFICATES)).deepCopy()));
        backend.on("shop_with_points", (call, b) -> {
            JsonObject details = new JsonObject();
            details.addProperty("total_redeemable", (Integer) b.state.get(POINTS));
            JsonObject answer = ok(new JsonObject());
            answer.add("reward_details", details);
            return answer;
        });
        backend.on("promotions", (call, b) -> {
            JsonObject answer = ok(new JsonObject());
            answer.add("promotions", array(list(b, OFFERS)));
            answer.add("stores", array(list(b, STORES)));
            return answer;
        });
        backend.on("banners", (call, b) -> banners(b));
        backend.on("submit_feedback", (call, b) -> {
            if (string(call.body, "category").isEmpty()) {
                return status("400", "Please select an issue.");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("category", string(call.body, "category"));
            feedback.addProperty("text", string(call.body, "text"));
            feedback.addProperty("user_contact", string(call.body, "user_contact"));
            list(b, FEEDBACK).add(feedback);
            return ok(new JsonObject());
        });
    }

    /**
     * banners is a GET, which the backend serves from its files: puts the banners answer at the path
     * the plug-in asks for ("/mobile/{clientVersion}/{platform}/{release}/banners").
     */
    public static void putBanners(PluginBackend backend, String path) {
        backend.putFile(path, banners(backend).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject banners(PluginBackend backend) {
        JsonArray banners = new JsonArray();
        JsonArray images = new JsonArray();
        for (JsonObject banner : list(backend, BANNERS)) {
            JsonObject copy = banner.deepCopy();
            JsonObject image = new JsonObject();
            image.add("object_id", copy.get("banner_id"));
            image.add("image", copy.remove("image"));
            banners.add(copy);
            images.add(image);
        }
        JsonObject answer = ok(new JsonObject());
        answer.add("banners", banners);
        answer.add("image_recs", images);
        return answer;
    }

    /**
     * One page of a bill cycle's posted transactions ("-1" is the current cycle), with the pending
     * authorizations and the bill cycles on the current cycle's first page.
     */
    private static JsonObject accountActivity(PluginBackend.Call call, PluginBackend backend) {
        JsonObject account = (JsonObject) backend.state.get(ACCOUNT);
        if (!string(account, "account_id").equals(string(call.body, "accountID"))) {
            return status("404", "Account not found");
        }
        List<JsonObject> cycles = list(backend, BILL_CYCLES);
        String cycle = string(call.body, "bill_cycle");
        boolean current = cycle.isEmpty() || "-1".equals(cycle);
        if (current && !cycles.isEmpty()) {
            cycle = string(cycles.get(0), "value");
        }
        int page = call.body.has("pagination") ? call.body.get("pagination").getAsInt() : 0;
        List<JsonObject> posted = HomeEndpoints.<Map<String, List<JsonObject>>>get(backend, TRANSACTIONS)
                .getOrDefault(cycle, new CopyOnWriteArrayList<>());
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(posted.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(posted.get(i));
        }
        JsonObject answer = ok(new JsonObject());
        answer.add("posted_transactions", items);
        answer.addProperty("current_page", String.valueOf(page));
        answer.addProperty("more_transactions_available", (page + 1) * PAGE_SIZE < posted.size());
        if (current && page == 0) {
            answer.add("pending_auth_details", array(list(backend, PENDING_AUTHS)));
            answer.add("bill_cycles", array(cycles));
        }
        return answer;
    }

    /** A transaction as TransactionItem reads it (date MM/dd/yyyy). */
    public static JsonObject transaction(String date, String description, String amount, String reference) {
        JsonObject item = new JsonObject();
        item.addProperty("transaction_date", date);
        item.addProperty("transaction_description", description);
        item.addProperty("transaction_amount", amount);
        item.addProperty("transaction_code", "0253");
        item.addProperty("reference_number", reference);
        item.add("sku_reference_details", new JsonArray());
        return item;
    }

    /** Adds a bill cycle with its posted transactions. */
    public static void addBillCycle(PluginBackend backend, String label, String value, JsonObject... transactions) {
        JsonObject cycle = new JsonObject();
        cycle.addProperty("label", label);
        cycle.addProperty("value", value);
        list(backend, BILL_CYCLES).add(cycle);
        List<JsonObject> posted = new CopyOnWriteArrayList<>();
        for (JsonObject transaction : transactions) {
            posted.add(transaction);
        }
        HomeEndpoints.<Map<String, List<JsonObject>>>get(backend, TRANSACTIONS).put(value, posted);
    }

    /** Adds a statement whose PDF the statement endpoint hands out. */
    public static void addStatement(PluginBackend backend, String label, String location, byte[] pdf) {
        JsonObject statement = new JsonObject();
        statement.addProperty("label", label);
        statement.addProperty("value", location);
        statement.addProperty("statement", location);
        statement.addProperty("legal_insert", "");
        list(backend, STATEMENTS).add(statement);
        HomeEndpoints.<Map<String, byte[]>>get(backend, PDFS).put(location, pdf);
    }

    private static JsonObject ok(JsonObject answer) {
        answer.add("message", PluginBackend.answer("200", "", "SUCCESS").get("message"));
        return answer;
    }

    private static JsonObject status(String code, String text) {
        return PluginBackend.answer(code, "", text);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(PluginBackend backend, String key) {
        return (T) backend.state.get(key);
    }

    private static List<JsonObject> list(PluginBackend backend, String key) {
        return get(backend, key);
    }
}
