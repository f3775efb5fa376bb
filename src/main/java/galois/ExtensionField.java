/*
 * Describes a field built over a prime field from a polynomial's exponent list. It reports the
 * base field's characteristic, the exponents, and a degree equal to the base degree times the
 * highest exponent. Equality and hashing combine the base field and the exponents, so two
 * instances built from equal inputs work the same as map keys.
 */
package galois;

import java.math.BigInteger;

public final class ExtensionField implements PolynomialField {

    public final FiniteField field;
    public final PolyExponents exponents;

    public ExtensionField(final PrimeField field, final PolyExponents exponents) {
	this.field = field;
	this.exponents = exponents;
    }

    @Override
    public final BigInteger getCharacteristic() {
	return this.field.getCharacteristic();
    }

    @Override
    public final PolyExponents getExponents() {
        return this.exponents;
    }

    @Override
    public final int degree() {
        // Treats the last entry as the highest exponent, so the array must be non-empty and
        // ascending. For example, {0, 1, 4} over a prime field gives 1 * 4 = 4.
        return this.field.degree() * this.exponents.exponents[this.exponents.exponents.length - 1];
    }
    
    @Override
    public final boolean equals(Object obj) {
	if(this == obj) {
	    return true;
	}
	if(!(obj instanceof ExtensionField)) {
	    return false;
	}
	ExtensionField o = (ExtensionField) obj;
	return this.field.equals(o.field) && this.exponents.equals(o.exponents);
    }
    
    @Override
    public final int hashCode() {
	// Rotating the exponent hash by 16 bits stops it from cancelling an equal base-field hash
	// under xor.
	return field.hashCode() ^ Integer.rotateLeft(exponents.hashCode(), 16);
    }
}
