package crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Thrown when an internal error occurs when finalising the Cipher.
 */
public class CipherFinalizeException extends IOException
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The cause is kept in this field and returned by getCause(), not passed to the superclass.
     */
    public final Throwable cause;
    
    /**
     * Create a new instance with the supplied
     * {@link java.security.GeneralSecurityException}.
     *
     * @param cause
     *            the cause of the exception.
     */
    public CipherFinalizeException(GeneralSecurityException cause)
    {
        super("Error finalising cipher");
        this.cause = cause;
    }
    
    @Override
    public final Throwable getCause()
    {
        return cause;
    }
}
