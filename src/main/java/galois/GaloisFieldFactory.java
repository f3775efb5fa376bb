/*
 * Checks an exponent list and builds an extension over the field of order 2. The list must start
 * at 0 and strictly increase: {0, 1, 4} passes, while {0, 3, 3} is rejected.
 */
package galois;

import java.math.BigInteger;

public abstract class GaloisFieldFactory {
    
    public static final PrimeField twoField = new PrimeField(BigInteger.valueOf(2));
    public static final PrimeField threeField = new PrimeField(BigInteger.valueOf(3));
    
    public static ExtensionField create(int[] exponents) {
	if(exponents[0] != 0) {
	    throw new IllegalArgumentException("Irreducible polynomials in GF(2) must have constant term");
	}
	// Requiring a strict increase also rules out duplicates and keeps the last entry the largest,
	// which ExtensionField.degree relies on.
	for(int i = 1; i < exponents.length; i++) {
	    if(exponents[i] <= exponents[i - 1]) {
		throw new IllegalArgumentException("Polynomial exponents must be monotonically increasing");
	    }
	}
	return new ExtensionField(twoField, new PolyExponents(exponents));
    }
}
