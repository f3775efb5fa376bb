// Stand-in for the card plug-in backend's payment, bank and autopay endpoints (payment_options,
// get_bank_accounts, add_bank_account, delete_bank_account, make_payment, payment_activity,
// pending_payment_activity, cancel_payment, autopay_eligibility, autopay_get, autopay_set), which
// can't be had here. Answers carry {"message": {code, action, message}} as ApiResponse reads it, and
// the data as PaymentSummary, BankAccount, PaymentConfirmation, EligibilityInfo and AutoPayEnrollment
// read it. The state lives in backend.state: the banks, the processed and scheduled payments, the
// autopay enrollment and the account's payment figures. It also serves the autopay terms PDF.
package pluginapi;

import static pluginapi.PluginBackend.answer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentEndpoints {

    /** List of bank JSON objects (bank, bank_id, bank_account_type, account_number, routing_number, account_nickname). */
    public static final String BANKS = "banks";
    /** Processed payments (PaymentConfirmation's fields). */
    public static final String PAYMENTS = "payments";
    /** Scheduled (pending) payments, which cancel_payment removes. */
    public static final String SCHEDULED = "scheduledPayments";
    /** The autopay enrollment as autopay_get answers it. */
    public static final String AUTOPAY = "autopay";
    /** The account's figures: minimum_payment_due, statement_balance (cents), payment_due_date, autopay_eligible. */
    public static final String ACCOUNT = "paymentAccount";

    private static final String[] ENDPOINTS = {
            "payment_options", "get_bank_accounts", "add_bank_account", "delete_bank_account", "make_payment",
            "payment_activity", "pending_payment_activity", "cancel_payment", "autopay_eligibility",
            "autopay_get", "autopay_set"};

    /** The autopay terms PDF, at the path of the test config's "autopay" link. */
    public static final String TERMS_PATH = "/terms/autopay.pdf";
    public static final byte[] TERMS_PDF = "%PDF-1.4\n% autopay terms\n%%EOF\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    private static final AtomicInteger NUMBERS = new AtomicInteger(1000);

    private PaymentEndpoints() {
    }

    public static void install(PluginBackend backend) {
        backend.state.putIfAbsent(BANKS, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(PAYMENTS, new CopyOnWriteArrayList<JsonObject>());
        backend.state.putIfAbsent(SCHEDULED, new CopyOnWriteArrayList<JsonObject>());
        JsonObject autopay = new JsonObject();
        autopay.addProperty("enrolled", false);
        backend.state.putIfAbsent(AUTOPAY, autopay);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 20);
        JsonObject account = new JsonObject();
        account.addProperty("minimum_payment_due", 2500);
        account.addProperty("statement_balance", 43210);
        account.addProperty("payment_due_date", slashDate(due.getTime()));
        account.addProperty("autopay_eligible", true);
        backend.state.putIfAbsent(ACCOUNT, account);

        backend.putFile(TERMS_PATH, TERMS_PDF);
        backend.on("payment_options", PaymentEndpoints::paymentOptions);
        backend.on("get_bank_accounts", PaymentEndpoints::getBankAccounts);
        backend.on("add_bank_account", PaymentEndpoints::addBankAccount);
        backend.on("delete_bank_account", PaymentEndpoints::deleteBankAccount);
        backend.on("make_payment", PaymentEndpoints::makePayment);
        backend.on("payment_activity", PaymentEndpoints::paymentActivity);
        backend.on("pending_payment_activity", PaymentEndpoints::paymentActivity);
        backend.on("cancel_payment", PaymentEndpoints::cancelPayment);
        backend.on("autopay_eligibility", PaymentEndpoints::autopayEligibility);
        backend.on("autopay_get", PaymentEndpoints::autopayGet);
        backend.on("autopay_set", PaymentEndpoints::autopaySet);
        for (String endpoint : ENDPOINTS) {
            backend.sessionEndpoints.add(endpoint);
        }
    }

    /** Adds a bank to the state as add_bank_account would; returns its bank id. */
    public static String addBank(PluginBackend backend, String accountNumber, String routingNumber,
                                 String accountType, String nickname) {
        JsonObject bank = new JsonObject();
        String bankId = "BNK" + NUMBERS.incrementAndGet();
        bank.addProperty("bank", "Bank " + routingNumber.substring(0, 4));
        bank.addProperty("bank_id", bankId);
        bank.addProperty("bank_account_type", accountType);
        bank.addProperty("account_number", accountNumber);
        bank.addProperty("routing_number", routingNumber);
        bank.addProperty("account_nickname", nickname == null ? "" : nickname);
        banks(backend).add(bank);
        return bankId;
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> banks(PluginBackend backend) {
        return (List<JsonObject>) backend.state.get(BANKS);
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> payments(PluginBackend backend) {
        return (List<JsonObject>) backend.state.get(PAYMENTS);
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> scheduled(PluginBackend backend) {
        return (List<JsonObject>) backend.state.get(SCHEDULED);
    }

    public static JsonObject autopay(PluginBackend backend) {
        return (JsonObject) backend.state.get(AUTOPAY);
    }

    public static JsonObject account(PluginBackend backend) {
        return (JsonObject) backend.state.get(ACCOUNT);
    }

    private static JsonObject paymentOptions(PluginBackend.Call call, PluginBackend backend) {
        if (!has(call.body, "accountID")) {
            return answer("400", "", "The account is missing.");
        }
        JsonObject account = account(backend);
        JsonArray options = new JsonArray();
        options.add(option("minimum_payment_due", "Minimum Payment Due", account.get("minimum_payment_due").getAsInt()));
        options.add(option("statement_balance", "Statement Balance", account.get("statement_balance").getAsInt()));
        options.add(option("other_amount", "Other Amount", 0));
        JsonObject answer = banks(backend).isEmpty()
                ? answer("300", "addBank", "Add a bank account to make a payment.")
                : answer("200", "", "");
        answer.add("payment_options", options);
        answer.add("available_banks", array(banks(backend)));
        answer.addProperty("payment_due_date", account.get("payment_due_date").getAsString());
        return answer;
    }

    private static JsonObject getBankAccounts(PluginBackend.Call call, PluginBackend backend) {
        if (!has(call.body, "accountID")) {
            return answer("400", "", "The account is missing.");
        }
        JsonObject answer = answer("200", "", "");
        answer.add("current_bank_accounts", array(banks(backend)));
        return answer;
    }

    private static JsonObject addBankAccount(PluginBackend.Call call, PluginBackend backend) {
        String routing = string(call.body, "bank_routing_number");
        String number = string(call.body, "bank_account_number");
        String type = string(call.body, "account_type_id");
        if (!has(call.body, "accountID") || type.isEmpty()) {
            return answer("400", "", "The account is missing.");
        }
        if (!routing.matches("\\d{9}")) {
            return answer("400", "", "The routing number is not valid.");
        }
        if (!number.matches("\\d{4,17}")) {
            return answer("400", "", "The account number is not valid.");
        }
        for (JsonObject bank : banks(backend)) {
            if (bank.get("account_number").getAsString().equals(number)
                    && bank.get("routing_number").getAsString().equals(routing)) {
                return answer("400", "", "This bank account has already been added.");
            }
        }
        String bankId = addBank(backend, number, routing, type, string(call.body, "account_nickname"));
        JsonObject answer = answer("200", "", "");
        answer.addProperty("bank_id", bankId);
        return answer;
    }

    private static JsonObject deleteBankAccount(PluginBackend.Call call, PluginBackend backend) {
        JsonObject bank = find(banks(backend), "bank_id", string(call.body, "bank_id"));
        if (bank == null) {
            return answer("400", "", "The bank account was not found.");
        }
        banks(backend).remove(bank);
        return answer("200", "", "");
    }

    /**
     * A payment dated today is processed; a later one is scheduled. The amount must be above zero and
     * the bank one of the account's.
     */
    private static JsonObject makePayment(PluginBackend.Call call, PluginBackend backend) {
        JsonObject bank = find(banks(backend), "bank_id", string(call.body, "bank_accountID"));
        JsonElement amount = call.body.get("amount");
        if (!has(call.body, "accountID") || !has(call.body, "payment_option")) {
            return answer("400", "", "The payment is missing its account or option.");
        }
        if (bank == null) {
            return answer("400", "", "The bank account was not found.");
        }
        if (amount == null || !amount.isJsonPrimitive() || !amount.getAsJsonPrimitive().isNumber()
                || amount.getAsInt() <= 0) {
            return answer("400", "", "The payment amount is not valid.");
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(string(call.body, "payment_year")
                    + string(call.body, "payment_month") + string(call.body, "payment_date"));
        } catch (Exception e) {
            return answer("400", "", "The payment date is not valid.");
        }
        String today = slashDate(new Date());
        String day = slashDate(date);
        if (date.before(new Date()) && !day.equals(today)) {
            return answer("400", "", "The payment date is in the past.");
        }
        int number = NUMBERS.incrementAndGet();
        String confirmation = "CNF" + number;
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", "PAY" + number);
        payment.addProperty("account_id", bank.get("bank_id").getAsString());
        payment.addProperty("payment_date", day);
        payment.addProperty("payment_amount", String.format(Locale.US, "%d.%02d", amount.getAsInt() / 100, amount.getAsInt() % 100));
        payment.addProperty("reference_id", "REF" + number);
        payment.addProperty("confirmation_number", confirmation);
        payment.addProperty("bank_name", bank.get("bank").getAsString());
        payment.addProperty("description", "Payment - Thank You");
        payment.addProperty("pending", !day.equals(today));
        (day.equals(today) ? payments(backend) : scheduled(backend)).add(payment);
        JsonObject answer = answer("200", "", "");
        answer.addProperty("confirmation_number", confirmation);
        return answer;
    }

    private static JsonObject paymentActivity(PluginBackend.Call call, PluginBackend backend) {
        if (!has(call.body, "accountID")) {
            return answer("400", "", "The account is missing.");
        }
        JsonObject answer = answer("200", "", "");
        answer.add("scheduled_payments", array(scheduled(backend)));
        answer.add("processed_payments", array(payments(backend)));
        return answer;
    }

    private static JsonObject cancelPayment(PluginBackend.Call call, PluginBackend backend) {
        JsonObject payment = find(scheduled(backend), "reference_id", string(call.body, "reference_id"));
        if (payment == null) {
            return answer("400", "", "This payment can no longer be cancelled.");
        }
        scheduled(backend).remove(payment);
        return answer("200", "", "");
    }

    private static JsonObject autopayEligibility(PluginBackend.Call call, PluginBackend backend) {
        JsonObject account = account(backend);
        JsonObject answer = answer("200", "", "");
        answer.addProperty("enrollment_eligible", account.get("autopay_eligible").getAsBoolean());
        answer.addProperty("effective_current_cycle", true);
        answer.addProperty("effective_due_date", account.get("payment_due_date").getAsString());
        return answer;
    }

    private static JsonObject autopayGet(PluginBackend.Call call, PluginBackend backend) {
        if (!account(backend).get("autopay_eligible").getAsBoolean()) {
            return answer("400", "", "This account is not eligible for autopay.");
        }
        JsonObject answer = answer("200", "", "");
        for (String key : autopay(backend).keySet()) {
            answer.add(key, autopay(backend).get(key));
        }
        return answer;
    }

    /** Enrolls (or modifies) with the option, amount and bank sent, or cancels when enrollment is false. */
    private static JsonObject autopaySet(PluginBackend.Call call, PluginBackend backend) throws java.io.IOException {
        JsonElement enrollment = call.body.get("enrollment");
        if (enrollment == null || !enrollment.isJsonPrimitive() || !enrollment.getAsJsonPrimitive().isBoolean()) {
            return answer("400", "", "The enrollment is missing.");
        }
        if (!account(backend).get("autopay_eligible").getAsBoolean()) {
            return answer("400", "", "This account is not eligible for autopay.");
        }
        JsonObject autopay = new JsonObject();
        if (!enrollment.getAsBoolean()) {
            autopay.addProperty("enrolled", false);
            backend.state.put(AUTOPAY, autopay);
            return answer("200", "", "");
        }
        String option = string(call.body, "payment_option");
        if (!option.matches("MINIMUM_PAYMENT_DUE|STATEMENT_BALANCE|OTHER_AMOUNT")) {
            return answer("400", "", "The payment option is not valid.");
        }
        JsonElement amount = call.body.get("payment_amount");
        if ("OTHER_AMOUNT".equals(option) && (amount == null || amount.getAsInt() <= 0)) {
            return answer("400", "", "The payment amount is not valid.");
        }
        JsonObject bank = find(banks(backend), "bank_id", string(call.body, "bank_id"));
        if (bank == null) {
            return answer("400", "", "The bank account was not found.");
        }
        autopay.addProperty("enrolled", true);
        autopay.addProperty("payment_option", option);
        autopay.addProperty("payment_option_text", option.replace('_', ' ').toLowerCase(Locale.US));
        autopay.addProperty("payment_amount", "OTHER_AMOUNT".equals(option) ? amount.getAsInt() : 0);
        autopay.add("bank_account", bank.deepCopy());
        try {
            autopay.addProperty("next_due_date", new SimpleDateFormat("MM/dd/yyyy", Locale.US)
                    .parse(account(backend).get("payment_due_date").getAsString()).getTime());
        } catch (java.text.ParseException e) {
            throw new java.io.IOException(e);
        }
        backend.state.put(AUTOPAY, autopay);
        return answer("200", "", "");
    }

    private static JsonObject option(String id, String description, int value) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("description", description);
        option.addProperty("value", value);
        return option;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item.deepCopy());
        }
        return array;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (!value.isEmpty() && value.equals(string(item, key))) {
                return item;
            }
        }
        return null;
    }

    private static boolean has(JsonObject body, String key) {
        return !string(body, key).isEmpty();
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String slashDate(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }
}
