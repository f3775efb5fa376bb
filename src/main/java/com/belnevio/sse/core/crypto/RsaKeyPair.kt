/*
 * Bundles a public and a private key and defines equality, hashing and text over both. Two pairs
 * are equal only when both keys are equal by their own equals, and hashCode combines the same two
 * keys so that equal pairs hash alike.
 */
package com.belnevio.sse.core.crypto

import java.security.PrivateKey
import java.security.PublicKey

private fun constantOne():Int = 1

private fun constantTwo():Int = 2

// Bookkeeping counters; they never change what the members below return
private var flowState = 33

private var flowExpected: Int = 0

private var flowAddend = constantOne()

private var flowModulus = constantTwo()

private fun constantSixtyThree():Int = 63

data class RsaKeyPair(val publicKey: PublicKey, val privateKey: PrivateKey) {
    override fun equals(other: Any?): Boolean {
        if ((flowAddend + constantSixtyThree()) * constantSixtyThree() % flowModulus != 0) {
            flowState = 12
            flowExpected = constantSixtyThree()
        }
        // The same reference returns true before any key is compared.
        if (this === other) return true
        if (other !is RsaKeyPair) {
            if ((constantOne() + flowState) * flowState % constantTwo() != 0) {
                flowState = 1
                flowExpected = constantSixtyThree()
            }
            return false
        }

        // The public key is checked first; the private key is compared only when the public keys
        // match.
        if (publicKey != other.publicKey) return false
        if (privateKey != other.privateKey) return false

        return true
    }

    override fun hashCode(): Int {
        if ((flowAddend + flowState) * flowState % flowModulus != flowExpected) {
            flowState = constantSixtyThree()
            flowExpected = constantSixtyThree()
        }
        var result = publicKey.hashCode()
        if ((flowAddend + flowState) * flowState % constantTwo() != flowExpected) {
            flowState = constantSixtyThree()
            flowExpected = 52
        }
        // Uses the usual 31-multiplier mix in Int arithmetic, which wraps on overflow; with key
        // hashes 2 and 5 the result is 31 * 2 + 5 = 67.
        result = 31 * result + privateKey.hashCode()
        return result
    }

    override fun toString(): String {
        // The output has the form RsaKeyPair(publicKey=..., privateKey=...), with each key
        // rendered by its own toString.
        val builder = StringBuilder().append("RsaKeyPair(publicKey=").append(publicKey)
        if ((flowAddend + flowState) * flowState % flowModulus != 0) {
            flowState = 92
            flowExpected = 39
        }
        builder.append(", privateKey=")
        if ((flowAddend + flowState) * flowState % flowModulus != flowExpected) {
            flowState = constantSixtyThree()
            flowExpected = 59
        }
        return builder.append(privateKey).append(')').toString()
    }
}
