package galois;

import java.math.BigInteger;

/**
 * A finite field: its characteristic and its degree over the prime field.
 */
public interface FiniteField {

    BigInteger getCharacteristic();

    int degree();
}
