/*
 * Maps transaction code strings to categories and their list icons, with several categories
 * sharing one icon. BY_CODE is filled once from all the constants when the enum class initializes,
 * and fromCode looks codes up in it and falls back to UNRECOGNIZED_TRANSACTION_CODE.
 */
package com.obrito.plugin;

import java.util.HashMap;

public enum TransactionCategory {
    PAYMENT("271", R.drawable.sypi_ic_payment),
    REFUND_CHECK("255", R.drawable.sypi_ic_payment),
    FINANCE_CHARGE_ITEM_CHANGE("900", R.drawable.sypi_ic_interest),
    FINANCE_CHARGE_CASH_OR_MERCHANDISE("963", R.drawable.sypi_ic_interest),
    BACKDATED_PAYMENT("985", R.drawable.sypi_ic_interest),
    LATE_CHARGE("961", R.drawable.sypi_ic_late),
    OVER_LIMIT_CHARGE("988", R.drawable.sypi_ic_late),
    CASH_ADVANCE_ITEM_CHANGE("986", R.drawable.sypi_ic_late),
    INTEREST_EARNED_OR_CREDIT_INTEREST("989", R.drawable.sypi_ic_late),
    SERVICE_CHARGE_OR_STATEMENT_CHARGE("990", R.drawable.sypi_ic_late),
    CASH_ADVANCE_ITEM_CHARGE("991", R.drawable.sypi_ic_late),
    FEE("992", R.drawable.sypi_ic_late),
    MERCHANDISE_SALE("253", R.drawable.sypi_ic_transaction),
    CASH_ADVANCE("254", R.drawable.sypi_ic_transaction),
    ACCOUNT_TRANSFER("400", R.drawable.sypi_ic_transaction),
    CREDIT_INSURANCE_CHARGE("962", R.drawable.sypi_ic_transaction),
    MERCHANDISE_FINANCE_CHARGE("964", R.drawable.sypi_ic_transaction),
    OVERLIMIT_ACCOUNT_MESSAGE("965", R.drawable.sypi_ic_transaction),
    ACCOUNT_LEVEL_PROCESSING_STRATEGY_CHANGE_MESSAGE("967", R.drawable.sypi_ic_transaction),
    ACCOUNT_BALANCE_DETAILS_FOR_MULTRAN_ACCOUNTS("981", R.drawable.sypi_ic_transaction),
    BACKDATED_CASH_ADVANCE_FINANCE_CHARGE("984", R.drawable.sypi_ic_transaction),
    MERCHANDISE_ITEM_CHARGE("987", R.drawable.sypi_ic_transaction),
    BACKDATED_PAYMENT_OR_CASH_ADVANTAGE_ADJUSTMENTS("993", R.drawable.sypi_ic_transaction),
    SKIP_PAYMENT_CERTIFICATE_MESSAGE("994", R.drawable.sypi_ic_transaction),
    RETAIL_SPECIAL_DETAILS("997", R.drawable.sypi_ic_transaction),
    AIRLINE_ITINERARY_SPECIAL_DETAILS("998", R.drawable.sypi_ic_transaction),
    PENDING_TRANSACTIONS("Pending", R.drawable.sypi_ic_pending),
    MA_TRANSACTION("MA", R.drawable.sypi_ic_pending),
    UNRECOGNIZED_TRANSACTION_CODE("Unrecognized", R.drawable.sypi_ic_transaction);

    /**
     * Every constant's code is distinct, so the map holds exactly one entry per constant, 29 in
     * all.
     */
    public static final HashMap<String, TransactionCategory> BY_CODE = new HashMap<>();

    static {
        // Enum constants are constructed before this static block runs, so values() already holds
        // every constant here.
        for(TransactionCategory category : values()) {
            BY_CODE.put(category.code, category);
        }
    }

    public final String code;
    public final int iconRes;

    TransactionCategory(String code, int iconRes) {
        this.code = code;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Lookup is exact and case-sensitive: fromCode("271") gives PAYMENT, while "pending", an
     * unlisted code such as "123", or null all give UNRECOGNIZED_TRANSACTION_CODE.
     */
    public static TransactionCategory fromCode(String code) {
        if(BY_CODE.containsKey(code)) {
            return BY_CODE.get(code);
        }
        else {
            return UNRECOGNIZED_TRANSACTION_CODE;
        }
    }
}
