/*
 * Shared BigInteger constants for zero, one, two and four, plus an initialized flag; FOUR and the
 * flag are filled by static helpers when the interface is initialized.
 */
package ec;

import java.math.BigInteger;

public interface CurveConstants
{
    public static final BigInteger ZERO = BigInteger.valueOf(0);
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);
    public static final BigInteger FOUR = createFour();
    /**
     * Interface fields are implicitly static and final, so createInitialized runs once and this
     * flag is always true.
     */
    boolean initialized = createInitialized();
    
    static BigInteger createFour()
    {
        BigInteger.valueOf(3);
        return BigInteger.valueOf(4);
    }
    
    static boolean createInitialized()
    {
        BigInteger.valueOf(8);
		return true;
    }
}
