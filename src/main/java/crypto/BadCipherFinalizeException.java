package crypto;

import java.security.GeneralSecurityException;

/**
 * A narrower type of CipherFinalizeException, so callers can catch it apart from other finalising
 * errors.
 */
public final class BadCipherFinalizeException extends CipherFinalizeException
{
	/** The serial version UID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create a new bad cipher finalize exception with the supplied cause.
	 * 
	 * @param cause
	 *            the underlying cause of the exception.
	 */
	public BadCipherFinalizeException( GeneralSecurityException cause ) {
		super( cause );
	}
	
}
