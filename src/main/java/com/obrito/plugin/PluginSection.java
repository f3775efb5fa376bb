/*
 * Lists the plugin's sections and flows, each with a display order, an enabled flag and a flow
 * flag. Constants from TUTORIAL onward are flows.
 */
package com.obrito.plugin;

/**
 * PlugIn sections
 *
 */
public enum PluginSection {
    ACCOUNT(0, Boolean.TRUE, true, true, true, "account",
            R.id.sectionAccount, false),
    ACTIVITY(1, Boolean.FALSE, true, true, true, "activity",
            R.id.sectionActivity, false),
    PAYMENT(2, Boolean.FALSE, true, true, true, "payments",
            R.id.sectionPayment, false),
    OFFERS(3, Boolean.FALSE, true, true, true, "offers",
            R.id.sectionOffers, false),
    REWARDS(4, Boolean.FALSE, true, true, true, "rewards",
            R.id.sectionRewards, false),
    /**
     * Shares order 4 with REWARDS.
     */
    SHOP_WITH_POINTS(4, Boolean.FALSE, true, true, true, "shop with points",
            R.id.sectionShopWithPoints, false),
    MORE(5, Boolean.FALSE, false, true, true, "more",
            R.id.sectionMore, false),
    LOGIN(6, null, false, true, false, "login", 0, false),
    APPLY(7, Boolean.FALSE, false, false, false, "apply", 0, false),
    CARD(8, Boolean.TRUE, false, true, false, "card", 0, false),

    ///FLOWS
    TUTORIAL(9, Boolean.FALSE, true, true, true, "Tutorial", 0, true),
    PWD_RESET(10, Boolean.FALSE, false, false, false, "Password Reset", 0, true),
    LOOKUP_ID(11, Boolean.FALSE, false, false, false, "Lookup User ID", 0, true),
    REGISTRATION(12, Boolean.FALSE, false, false, false, "User Registration", 0, true),
    QUICK_SCREEN(13, Boolean.FALSE, false, false, false, "QuickScreen", 0, true),
    CARD_ACTIVATION(14, Boolean.FALSE, false, false, false, "Card Activation", 0, true),
    ACCOUNT_SELECT(15, Boolean.TRUE, true, false, false, "Account Select", 0, true),
    AUTOMATIC_PAYMENT(16, Boolean.TRUE, true, false, false, "Autopay", 0, true);


    /**
     * Computed after all constants exist, so it equals the number of constants, 18.
     */
    public static final int count = values().length;
    public final boolean enabled;
    public final int order;
    public final boolean isFlow;

    /**
     * Only order, the fifth argument (stored as enabled) and the last argument (stored as isFlow)
     * are kept; the other arguments are not stored.
     */
    PluginSection(int order, Boolean isHidden, boolean user, boolean user1, boolean valueOf, String s, int sectionOffers, boolean b) {
        this.order = order;
        this.enabled = valueOf;
        this.isFlow = b;
    }
}
