/*
 * Lists both rewards types; getAll returns a new array on each call.
 */
package com.obrito.plugin;

/**
 * Describes available Rewards Types
 */
public enum RewardsType {
    REWARDS_WITH_CERTIFICATES,
    CASH_BACK;

    public static RewardsType[] getAll() {
        return new RewardsType[] {
                REWARDS_WITH_CERTIFICATES,
                CASH_BACK
        };
    }
}
