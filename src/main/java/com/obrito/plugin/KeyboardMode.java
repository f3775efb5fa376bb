/*
 * Four keyboard input modes; the enum carries no data or behaviour.
 */
package com.obrito.plugin;

public enum KeyboardMode {
    AUTO,
    TEXT,
    BYTE,
    NUMERIC
}
