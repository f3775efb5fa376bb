/*
 * Wraps a parsed private key as a java.security.PrivateKey in PKCS#8 format. The constructor and
 * readObject share the same steps: take params from the PrivateKeyInfo, then convert it into a
 * PrivateKeyStructure. Both fields are transient, so serialization writes the getEncoded bytes
 * after the default fields, and readObject parses them back in the same order. Equality and
 * hashing use only the algorithm and key bytes.
 */
package keys;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.PrivateKey;
import java.util.Arrays;

import app.network.KeyAlgorithms;

import hashing.ArrayHashing;

import pkcs.PrivateKeyInfo;

import encoding.AlgorithmParams;

import keyparams.PrivateKeyStructure;

import keyfactory.PrivateKeyConverter;
import keyfactory.PrivateKeyEncoder;

public final class PkcsPrivateKey implements PrivateKey {
    private static final long serialVersionUID = 1L;

    public transient PrivateKeyStructure keyInfo;
    public transient AlgorithmParams params;

    public PkcsPrivateKey(PrivateKeyInfo keyInfo) throws IOException {
        this.params = keyInfo.params;
        this.keyInfo = (PrivateKeyStructure) PrivateKeyConverter.convert(keyInfo);
    }

    /**
     * Must read exactly what writeObject writes: one byte array object after the default fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        PrivateKeyInfo keyInfo = PrivateKeyInfo.parse((byte[]) in.readObject());
        this.params = keyInfo.params;
        this.keyInfo = (PrivateKeyStructure) PrivateKeyConverter.convert(keyInfo);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // If encoding fails, getEncoded returns null and null is what gets written.
        out.writeObject(this.getEncoded());
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final String getAlgorithm() {
        return KeyAlgorithms.nameOf(keyInfo.algorithm);
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return PrivateKeyEncoder.encode(keyInfo, params).getEncoded();
        } catch (IOException e) {
            // Callers must handle null, because encoding errors are swallowed rather than thrown.
            return null;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the same two values equals compares; for example an array hash of 5 and
        // algorithm 2 give 37 * 5 + 2 = 187.
        int result = ArrayHashing.arrayHash(ArrayHashing.copyBytes(keyInfo.keyData));
        result = 37 * result + keyInfo.algorithm;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof PkcsPrivateKey))
            return false;
        PkcsPrivateKey other = (PkcsPrivateKey) obj;
        // params is not compared, so keys with the same algorithm and bytes but different params
        // are equal.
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
