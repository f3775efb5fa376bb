/*
 * A finite field that also exposes the exponent list of its defining polynomial.
 */
package galois;

public interface PolynomialField extends FiniteField {
    
    public PolyExponents getExponents();
    
}
