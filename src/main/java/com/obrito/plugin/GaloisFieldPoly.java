/*
 * Represents a polynomial with coefficients from a GaloisField and does its arithmetic: addition,
 * multiplication, multiplication by a monomial, and long division returning quotient and
 * remainder. Coefficients are stored highest degree first. The constructor strips leading zeros,
 * so every instance except zero has a non-zero leading coefficient; getDegree, isZero and the
 * division loop all rely on this. Each operation requires both operands to share an equal field
 * and returns a new instance instead of changing either operand.
 */
package com.obrito.plugin;

public final class GaloisFieldPoly {

  public final GaloisField field;
  /**
   * Index i holds the coefficient of x^(length-1-i). When the array passed in has no leading zero
   * it is kept as is, so it stays shared with the caller.
   */
  public final int[] coefficients;

  public GaloisFieldPoly(
      final GaloisField field, final int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int coefficientsLength = coefficients.length;
    // Leading zeros are skipped so that the first element is the leading coefficient. For example,
    // {0, 0, 3, 5} becomes {3, 5} with degree 1, and {0, 0} becomes {0}, the only form of zero.
    if (coefficientsLength > 1 && coefficients[0] == 0) {
      int firstNonZero = 1;
      while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == coefficientsLength) {
        this.coefficients = new int[]{0};
      } else {
        this.coefficients = new int[coefficientsLength - firstNonZero];
        System.arraycopy(coefficients,
            firstNonZero,
            this.coefficients,
            0,
            this.coefficients.length);
      }
    } else {
      this.coefficients = coefficients;
    }
  }

  public int[] getCoefficients() {
    return coefficients;
  }

  /**
   * @return degree of this polynomial
   */
  public int getDegree() {
    return coefficients.length - 1;
  }

  /**
   * @return true iff this polynomial is the monomial "0"
   */
  public boolean isZero() {
    // This test is enough because the constructor stores zero as exactly {0}, and any longer array
    // starts with a non-zero value.
    return coefficients[0] == 0;
  }

  /**
   * @return coefficient of x^degree term in this polynomial
   */
  public int getCoefficient(final int degree) {
    // For {3, 5}, getCoefficient(0) reads index 1 (5) and getCoefficient(1) reads index 0 (3); a
    // degree outside 0..getDegree() throws ArrayIndexOutOfBoundsException.
    return coefficients[coefficients.length - 1 - degree];
  }

  public GaloisFieldPoly add(final GaloisFieldPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }

    int[] smallerCoefficients = this.coefficients;
    int[] largerCoefficients = other.coefficients;
    if (smallerCoefficients.length > largerCoefficients.length) {
      final int[] temp = smallerCoefficients;
      smallerCoefficients = largerCoefficients;
      largerCoefficients = temp;
    }
    int[] sumDiff = new int[largerCoefficients.length];
    // Terms line up at the low-degree end. With lengths 4 and 2, lengthDiff is 2, so indices 0 and
    // 1 are copied from the longer array and indices 2 and 3 combine with indices 0 and 1 of the
    // shorter one.
    final int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
    // Copy high-order terms only found in higher-degree polynomial's coefficients
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

    for (int i = lengthDiff; i < largerCoefficients.length; i++) {
      sumDiff[i] = GaloisField.addOrSubtract(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
    }

    return new GaloisFieldPoly(field, sumDiff);
  }

  public GaloisFieldPoly multiplyByMonomial(final int degree, final int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return field.getZeroPoly();
    }
    final int size = coefficients.length;
    // The extra trailing slots stay zero, which shifts every term up by degree: {3, 5} times c·x^2
    // gives {3c, 5c, 0, 0}.
    final int[] product = new int[size + degree];
    for (int i = 0; i < size; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new GaloisFieldPoly(field, product);
  }

  public GaloisFieldPoly[] divide(final GaloisFieldPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (other.isZero()) {
      throw new IllegalArgumentException("Divide by 0");
    }

    GaloisFieldPoly quotient = field.getZeroPoly();
    GaloisFieldPoly remainder = this;

    final int denominatorLeadingTerm = other.getCoefficient(other.getDegree());
    final int inverseDenominatorLeadingTerm = field.inverse(denominatorLeadingTerm);

    // Each pass picks scale so that the scaled, shifted divisor has the remainder's leading term,
    // and adding it through addOrSubtract cancels that term. The constructor then drops the zero,
    // so the remainder's degree falls until it is below the divisor's degree or the remainder is
    // zero.
    while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
      final int degreeDifference = remainder.getDegree() - other.getDegree();
      final int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
      final GaloisFieldPoly term = other.multiplyByMonomial(degreeDifference, scale);
      final GaloisFieldPoly iterationQuotient = field.buildMonomial(degreeDifference, scale);
      quotient = quotient.add(iterationQuotient);
      remainder = remainder.add(term);
    }

    return new GaloisFieldPoly[] { quotient, remainder };
  }

  public GaloisFieldPoly multiply(final GaloisFieldPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (isZero() || other.isZero()) {
      return field.getZeroPoly();
    }
    final int[] aCoefficients = coefficients;
    final int aLength = aCoefficients.length;
    final int[] bCoefficients = other.coefficients;
    final int bLength = bCoefficients.length;
    // A degree-m times degree-n product has m+n+1 coefficients, which is aLength + bLength - 1,
    // and each pair i, j adds into index i + j.
    final int[] product = new int[aLength + bLength - 1];
    for (int i = 0; i < aLength; i++) {
      final int aCoeff = aCoefficients[i];
      for (int j = 0; j < bLength; j++) {
        product[i + j] = GaloisField.addOrSubtract(product[i + j], field.multiply(aCoeff, bCoefficients[j]));
      }
    }
    return new GaloisFieldPoly(field, product);
  }

  public String toString() {
    final StringBuilder result = new StringBuilder(8 * getDegree());
    for (int degree = getDegree(); degree >= 0; degree--) {
      int coefficient = getCoefficient(degree);
      if (coefficient != 0) {
        if (coefficient < 0) {
          result.append(" - ");
          coefficient = -coefficient;
        } else {
          if (result.length() > 0) {
            result.append(" + ");
          }
        }
        // The coefficient is printed as a power of a, taken from field.log. It is left out only
        // when it is 1 on a non-constant term, so 1·x^2 prints as "x^2".
        if (degree == 0 || coefficient != 1) {
          final int alphaPower = field.log(coefficient);
          if (alphaPower == 0) {
            result.append('1');
          } else if (alphaPower == 1) {
            result.append('a');
          } else {
            result.append("a^");
            result.append(alphaPower);
          }
        }
        if (degree != 0) {
          if (degree == 1) {
            result.append('x');
          } else {
            result.append("x^");
            result.append(degree);
          }
        }
      }
    }
    return result.toString();
  }

}
