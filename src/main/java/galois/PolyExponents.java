/*
 * Holds a polynomial's exponent list. Equality and hashing follow the array contents, so equal
 * lists compare equal whichever arrays they came from.
 */
package galois;

import util.ArrayHashing;

import java.util.Arrays;

public final class PolyExponents {

    public final int[] exponents;

    public PolyExponents(final int[] exponents) {
	// Because the array is cloned, later changes to the caller's array do not alter this instance.
	this.exponents = exponents.clone();
    }

    @Override
    public final boolean equals(final Object o) {
	if (this == o) {
	    return true;
	}
	if (!(o instanceof PolyExponents)) {
	    return false;
	}
	final PolyExponents other = (PolyExponents) o;
	return Arrays.equals(exponents, other.exponents);
    }

    @Override
    public final int hashCode() {
	return ArrayHashing.hash(exponents);
    }
}
