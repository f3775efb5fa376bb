/*
 * Wraps a parsed public key as a java.security.PublicKey in X.509 format. The constructor and
 * readObject both convert a SubjectPublicKeyInfo into a PublicKeyStructure. That field is
 * transient, so serialization stores the getEncoded bytes and readObject parses them back.
 * Equality and hashing rely only on the algorithm and key bytes.
 */
package keys;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.PublicKey;
import java.util.Arrays;

import app.network.KeyAlgorithms;

import hashing.ArrayHashing;

import x509.SubjectPublicKeyInfo;

import keyparams.PublicKeyStructure;

import keyfactory.PublicKeyConverter;
import keyfactory.PublicKeyEncoder;

public final class X509PublicKey implements PublicKey {
    private static final long serialVersionUID = 1L;

    public transient PublicKeyStructure keyInfo;

    public X509PublicKey(SubjectPublicKeyInfo keyInfo) throws IOException {
        this.keyInfo = (PublicKeyStructure) PublicKeyConverter.convert(keyInfo);
    }

    /**
     * Reads the single byte array that writeObject writes after the default fields; the order must
     * match.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.parse((byte[]) in.readObject());
        this.keyInfo = (PublicKeyStructure) PublicKeyConverter.convert(keyInfo);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(this.getEncoded());
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final String getAlgorithm() {
        return KeyAlgorithms.nameOf(keyInfo.algorithm);
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return PublicKeyEncoder.encode(keyInfo).getEncoded();
        } catch (IOException e) {
            // Encoding errors become a null result instead of an exception.
            return null;
        }
    }

    @Override
    public final int hashCode() {
        // Uses the same values as equals; for example an array hash of 5 and algorithm 2 give 37 *
        // 5 + 2 = 187.
        int result = ArrayHashing.arrayHash(ArrayHashing.copyBytes(keyInfo.keyData));
        result = 37 * result + keyInfo.algorithm;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof X509PublicKey))
            return false;
        X509PublicKey other = (X509PublicKey) obj;
        // Algorithms are compared first, so differing algorithms never reach the byte comparison.
        if (keyInfo.algorithm != other.keyInfo.algorithm)
            return false;
        if (!Arrays.equals(ArrayHashing.copyBytes(keyInfo.keyData),
                ArrayHashing.copyBytes(other.keyInfo.keyData)))
        {
            return false;
        }
        return true;
    }
}
