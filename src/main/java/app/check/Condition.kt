/*
 * Declares a generic condition that exposes only whether it is enabled.
 */
package app.check

interface Condition<R> {
    val isEnabled: Boolean
}
