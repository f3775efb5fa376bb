/*
 * Authentication error carrying an integer code that getMessage always puts in front of any
 * message text.
 */
package app.auth;

import com.facebook.l_2;

/**
 * Exception indicating an authentication failure.
 */
public final class AuthException extends Exception {

    public final int errorCode;


    public AuthException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AuthException(int errorCode, Exception e) {
        super(e);
        this.errorCode = errorCode;
    }

    public AuthException(int errorCode) {
        this.errorCode = errorCode;
    }


    @Override
    public String getMessage() {
        // The code-only constructor leaves the super message null, so nothing follows the code;
        // otherwise "; " joins the code and the original message.
        return "errorCode=" + l_2.k(errorCode)
                + ((super.getMessage() == null) ? "" : "; " + super.getMessage());
    }
}
