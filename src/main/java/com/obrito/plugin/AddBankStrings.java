/*
 * Gathers the labels, error messages and validation rules for an add-bank form once, in the
 * constructor, from a ConfigManager, and exposes them as immutable fields with matching getters.
 * Display texts come from the content tree under payment, editBanks, addBank, while regex patterns
 * and length limits come from the business-rules reader under validation. No value is reread after
 * construction, so picking up changed configuration needs a new instance.
 */
package com.obrito.plugin;

public class AddBankStrings {
    public final String routingNumberDescription;
    public final String accountNumberDescription;
    public final String confirmAccountNumberDescription;
    public final String nicknameDescription;

    public final String nicknameError;
    public final String routingNumberError;
    public final String accountNumberError;
    public final String confirmAccountNumberError;

    public final String routingNumberRegex;
    public final String bankAccountRegex;
    public final String accountNumberRegex;

    public final int routingNumberMaxLength;
    public final int bankAccountMaxLength;

    /**
     * Every lookup happens here; getValue is called on each getContent result with no check in
     * between, so every one of these key paths is expected to resolve.
     */
    public AddBankStrings(ConfigManager config) {

        routingNumberDescription = config.getContent("payment", "editBanks", "addBank", "routingNumberDescription").getValue();
        accountNumberDescription = config.getContent("payment", "editBanks", "addBank", "accountNumberDescription").getValue();
        confirmAccountNumberDescription = config.getContent("payment", "editBanks", "addBank", "confirmAccountNumberDescription").getValue();
        nicknameDescription = config.getContent("payment", "editBanks", "addBank", "nicknameDescription").getValue();

        nicknameError = config.getContent("payment", "editBanks", "addBank", "nicknameError").getValue();
        routingNumberError = config.getContent("payment", "editBanks", "addBank", "routingNumberError").getValue();
        accountNumberError = config.getContent("payment", "editBanks", "addBank", "accountNumberError").getValue();
        confirmAccountNumberError = config.getContent("payment", "editBanks", "addBank", "confirmAccountNumberError").getValue();

        // Patterns and limits come from the business rules rather than the content tree, keyed by
        // routingNumber or bankAccount with regex or maxCharacters as the leaf.
        JsonConfigReader jcr = config.getBusinessRules();
        routingNumberRegex = jcr.getString("validation", "routingNumber","regex");
        bankAccountRegex = jcr.getString("validation", "bankAccount","regex");
        // The account number has no key of its own and reuses the bank-account pattern, so
        // getAccountNumberRegex and getBankAccountRegex return the same string.
        accountNumberRegex = bankAccountRegex;

        // Only two limits exist; an account-number field would be checked against
        // bankAccountMaxLength, since no separate account-number length is read.
        routingNumberMaxLength = jcr.getInt("validation", "routingNumber","maxCharacters");
        bankAccountMaxLength = jcr.getInt("validation", "bankAccount","maxCharacters");

    }

    /**
     * Each getter returns the value captured in the constructor; the public final fields expose
     * the same values directly.
     */
    public String getAccountNumberError() {
        return accountNumberError;
    }

    public String getBankAccountRegex() {
        return bankAccountRegex;
    }

    public String getAccountNumberDescription() {
        return accountNumberDescription;
    }

    public int getBankAccountMaxLength() {
        return bankAccountMaxLength;
    }

    public String getConfirmAccountNumberError() {
        return confirmAccountNumberError;
    }

    public String getAccountNumberRegex() {
        return accountNumberRegex;
    }

    public String getConfirmAccountNumberDescription() {
        return confirmAccountNumberDescription;
    }

    public String getNicknameError() {
        return nicknameError;
    }

    public String getNicknameDescription() {
        return nicknameDescription;
    }

    public String getRoutingNumberError() {
        return routingNumberError;
    }

    public String getRoutingNumberRegex() {
        return routingNumberRegex;
    }

    /**
     * Returns the routing-number description even though its name ends in Text, unlike the other
     * description getters.
     */
    public String getRoutingNumberDescriptionText() {
        return routingNumberDescription;
    }

    public int getRoutingNumberMaxLength() {
        return routingNumberMaxLength;
    }
}
