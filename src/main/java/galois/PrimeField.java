/*
 * Represents a prime field by its characteristic alone. The degree is always 1, and equality and
 * hashing follow the characteristic's value, so two instances built from equal BigIntegers are
 * equal.
 */
package galois;

import java.math.BigInteger;

public final class PrimeField implements FiniteField {

    public final BigInteger characteristic;

    public PrimeField(final BigInteger characteristic) {
	this.characteristic = characteristic;
    }

    @Override
    public final BigInteger getCharacteristic() {
	return this.characteristic;
    }
    
    @Override
    public final int degree() {
	return 1;
    }

    @Override
    public final boolean equals(Object obj) {
	if(this == obj) {
	    return true;
	}
	if(!(obj instanceof PrimeField)) {
	    return false;
	}
	PrimeField o = (PrimeField) obj;
	return this.characteristic.equals(o.characteristic);
    }
    
    @Override
    public final int hashCode() {
	return characteristic.hashCode();
    }
}
