package com.obrito.plugin;

/**
 * Turns what the user typed into a code field (passcode, CVV, last four digits of the SSN) into the
 * value sent to the service: the digits alone, so spaces and dashes a mask adds are dropped.
 */
public final class InputFormatter {

    public String format(String input) {
        return input == null ? null : input.replaceAll("\\D+", "");
    }
}
