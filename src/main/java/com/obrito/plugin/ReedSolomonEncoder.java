/*
 * Computes Reed-Solomon check symbols over a GaloisField. generatorPolynomial keeps a cache where
 * index e holds the generator polynomial of degree e. It extends the cache one factor at a time,
 * each factor having coefficients 1 and field.exp(generatorBase + i - 1). encode treats the front
 * of the array as data, divides the data polynomial shifted up by the check count by the
 * generator, and writes the remainder into the tail of the same array.
 */
package com.obrito.plugin;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

    public final GaloisField field;
    public final List<GaloisFieldPoly> generator;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        this.generator = new ArrayList<>();
        this.generator.add(new GaloisFieldPoly(field, new int[] { 1 }));
    }

    public final GaloisFieldPoly generatorPolynomial(int e) {

        // Reuses cached degrees; for example, asking for degree 4 with 2 cached adds degrees 2, 3
        // and 4.
        if(e >= generator.size()) {
            GaloisFieldPoly curPoly = generator.get(generator.size() - 1);
            for(int i=generator.size(); i<= e; i++) {
                GaloisFieldPoly fieldPoly = new GaloisFieldPoly(
                        field, new int[] { 1, field.exp(field.getGeneratorBase() + (i - 1)) });
                curPoly = curPoly.multiply(fieldPoly);
                generator.add(curPoly);
            }
        }

        return generator.get(e);
    }

    public void encode(int[] data, int errorCorrectionBytes) {

        if (errorCorrectionBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        // The array holds the data followed by slots for the check symbols. For example, length 10
        // with 4 check symbols leaves 6 data values.
        final int dataBytes = data.length - errorCorrectionBytes;

        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }

        GaloisFieldPoly generator = generatorPolynomial(errorCorrectionBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(data, 0, infoCoefficients, 0, dataBytes);
        GaloisFieldPoly info = new GaloisFieldPoly(field, infoCoefficients);
        info = info.multiplyByMonomial(errorCorrectionBytes, 1);
        GaloisFieldPoly[] qr = info.divide(generator);
        GaloisFieldPoly remainder = qr[1];
        int[] coefficients = remainder.getCoefficients();
        // A remainder shorter than the check count is padded with leading zeros. For example, 4
        // slots and 3 coefficients put a 0 at data[6] and the coefficients in data[7..9].
        int numZeroCoefficients = errorCorrectionBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            data[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, data, dataBytes + numZeroCoefficients, coefficients.length);
    }
}
