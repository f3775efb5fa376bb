package com.belnevio.sse.core.payload

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.ext.base64Decode

import ud.e0_2

internal class PublicKeyLoader(
    private val core: IMMECore,
) {
    suspend operator fun invoke(scope: e0_2): ByteArray {
        // The non-null assertion throws a NullPointerException when no stored value exists under
        // this name.
        return core.storage.getPlainText("a_publicVerificationKey")!!.base64Decode()
    }
}
