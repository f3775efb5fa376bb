package com.obrito.plugin

/**
 * Utility object to format reward values consistently across the app.
 * Handles cents-to-dollars conversion and whole number detection.
 */
object RewardValueFormatter {

    /**
     * Format reward value from cents to display string
     *
     * Logic:
     * - If value is 0, return "$0"
     * - If last 2 digits are "00" (whole dollar), format as "$X" (no cents)
     * - Otherwise, or if the value cannot be split, use ExternalLinks.formatCents
     *
     * Examples:
     * - 1000 cents → "$10" (whole number, no decimals)
     * - 8000 cents → "$80" (whole number, no decimals)
     *
     * @param value Reward value in cents (e.g., 1000 for $10.00)
     * @return Formatted string (e.g., "$10")
     */
    @JvmStatic
    fun formatRewardValue(value: Int): String {
        return try {
            val valueStr = value.toString()

            if (value == 0) {
                "$0"
            } else {
                // Get last 2 digits to check if whole dollar
                val lastTwoDigits = valueStr.substring(valueStr.length - 2)

                // Negative whole amounts keep the sign: -1000 becomes "$-10".
                if (lastTwoDigits == "00") {
                    // Whole dollar amount - remove last 2 digits, no decimals
                    // 1000 -> "$10", 8000 -> "$80"
                    "$" + valueStr.substring(0, valueStr.length - 2)
                } else {
                    // Has cents
                    ExternalLinks.formatCents(value)
                }
            }
        } catch (ex: Exception) {
            ExternalLinks.formatCents(value)  // Fallback
        }
    }
}
