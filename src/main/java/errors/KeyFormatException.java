/*
 * Checked exception that carries only a detail message, with no cause.
 */
package errors;

public final class KeyFormatException extends Exception {
    public KeyFormatException(String detailMessage) {
        super(detailMessage);
    }
}
