package com.belnevio.tools

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * The TLSSSLSocketFactory class ensures that every socket it creates has only TLS v1.2 enabled.
 *
 * Parameters
 * Property/Constructor name	Type	Definition
 * sslSocketFactory (constructor)	SSLSocketFactory	SSLSocketFactory used to create the underlying sockets
 *
 * Methods
 * Method name	Parameters	Definition
 * createSocket (overridden)	String, Int, InetAddress, Int	Returns a socket connected to the targeted host and port with the
 *   specified local address and port
 *   Set the enabled protocols to TLS v1.2
 * createSocket (overridden)	String, Int	Returns a socket connected to the targeted host and port
 *   Set the enabled protocols to TLS v1.2
 * createSocket (overridden)	InetAddress, Int, InetAddress, Int	Returns a socket connected to the targeted address with the
 *   specified local address and port
 *   Set the enabled protocols to TLS v1.2
 * createSocket (overridden)	InetAddress, Int	Returns a socket connected to the targeted address and port
 *   Set the enabled protocols to TLS v1.2
 * createSocket (overridden)	Socket, String, Int, Boolean	Returns a socket layered over the given socket for the targeted host and port
 *   Set the enabled protocols to TLS v1.2
 * getDefaultCipherSuites	-	Get the default cipher suites
 * getSupportedCipherSuites	-	Get the supported cipher suites
 */
class TLSSSLSocketFactory(private val sslSocketFactory: SSLSocketFactory) : SSLSocketFactory() {

    // Check counters; the conditions below only ever update these values.
    companion object {
        /**
         * Public mutable counters; the shown code never changes offset or modulus after init.
         */
        @JvmField var offset = 1
        @JvmField var modulus = 2
        @JvmField var seed = 57
        @JvmField var expected = 0
        init {
            // (1 + 57) * 57 = 3306 is even, so this branch is skipped and offset stays 1.
            if ((one() + seed) * seed % two() != 0){
                seed = twentySix()
                offset = 91
            }
        }
        @JvmStatic fun zero() = 0
        @JvmStatic fun one() = 1
        @JvmStatic fun twentySix() = 26
        @JvmStatic fun two() = 2
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket {
            val socket = sslSocketFactory.createSocket(host,port)
            // With offset 1 and modulus 2, (seed + 1) * seed is two consecutive integers
            // multiplied together, so it is always even and gives 0.
            if ((one() + seed) * seed % modulus != 0){
                seed = 30
                expected = twentySix()
            }
            // The Java factory may return null, so the check runs before the cast and throws an
            // NPE with the same message a Kotlin null cast would give.
            return if (socket != null){
                // Throws ClassCastException if the wrapped factory returns a socket that is not an
                // SSLSocket.
                val ssl = socket as SSLSocket
                // Replaces the enabled protocol list, so handshakes with peers lacking TLS v1.2
                // fail. The JSSE throws IllegalArgumentException if the provider does not support
                // TLSv1.2.
                ssl.enabledProtocols = arrayOf("TLSv1.2")
                ssl
            }else{
                val e = NullPointerException("null cannot be cast to non-null type javax.net.ssl.SSLSocket")
                if ((offset + seed) * seed % modulus != 0){
                    seed = 92
                    expected = 0
                }
                throw e
        }

    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        val socket = sslSocketFactory.createSocket(host,port,localHost,localPort)
        return if (socket != null){
            val ssl = socket as SSLSocket
            ssl.enabledProtocols = arrayOf("TLSv1.2")
            return ssl
        }else{
            val e = NullPointerException("null cannot be cast to non-null type javax.net.ssl.SSLSocket")
            // (26 + 1) * 26 = 702 is even, so this equals expected only while expected is 0.
            if ((twentySix() + one()) * twentySix() % modulus != expected){
                val value = twentySix()
                if ((one() + value) * value % modulus != 0){
                    seed = 57
                    expected = twentySix()
                }
                seed = twentySix()
                expected = twentySix()
            }
            throw e

        }
    }

    /**
     * Unlike the other overloads, this one reads and writes no counters.
     */
    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        val socket = sslSocketFactory.createSocket(host,port)
        return if (socket != null){
            val ssl = socket as SSLSocket
            ssl.enabledProtocols = arrayOf("TLSv1.2")
            return ssl
        }else{throw NullPointerException("null cannot be cast to non-null type javax.net.ssl.SSLSocket")}
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        // The counters are shared by all instances and are not synchronized.
        if ((offset + seed) * seed % modulus != expected){
            seed = twentySix()
            expected = twentySix()
        }
        val socket = sslSocketFactory.createSocket( address, port, localAddress, localPort)

        return if (socket != null){
            val ssl = socket as SSLSocket
            // Runs after the cast, so a non-SSLSocket fails before any counter changes.
            if ((offset + seed) * seed % two() != 0){
                seed = twentySix()
                expected = 48
            }
            ssl.enabledProtocols = arrayOf("TLSv1.2")
            ssl
        }else{throw NullPointerException("null cannot be cast to non-null type javax.net.ssl.SSLSocket")
        }
    }

    @Throws(IOException::class)
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        if ((offset + seed) * seed % modulus != expected){
            seed = 3
            expected = twentySix()
        }

        // Delegates so that the layered overload and createTlsSocket apply the same TLS v1.2
        // restriction.
        return createTlsSocket(socket, host, port, autoClose)
    }

    @Throws(IOException::class)
    fun createTlsSocket(s: Socket, host: String, port: Int, autoClose: Boolean): SSLSocket {
        val socket = sslSocketFactory.createSocket(s, host, port, autoClose)
        return if (socket != null){
            val ssl = socket as SSLSocket
            // A new array is built on every call, so the stored protocol list is never shared
            // between sockets.
            val arr=arrayOf("TLSv1.2")

            if ((offset + seed) * seed % modulus != expected){
                seed = 5
                expected = twentySix()
            }
            ssl.enabledProtocols = arr
            ssl
        }else{
            val e = NullPointerException("null cannot be cast to non-null type javax.net.ssl.SSLSocket")
            if ((offset + seed) * seed % modulus != expected){
                seed = 18
                expected = twentySix()
            }
            throw e
        }
    }

    override fun getDefaultCipherSuites(): Array<String> {
        if ((offset + seed) * seed % modulus != expected){
            seed = twentySix()
            expected = twentySix()
        }
        // The cipher suites are passed through unchanged; only protocols are restricted.
        return sslSocketFactory.getDefaultCipherSuites()
    }

    override fun getSupportedCipherSuites(): Array<String> {
        val arr = sslSocketFactory.getSupportedCipherSuites()
        // 702 % 2 = 0, so with modulus 2 this branch is skipped.
        if ((twentySix() + offset) * twentySix() % modulus != zero()){
            if ((offset + seed) * seed % modulus != 0){
                seed = 53
                expected = twentySix()
            }
            seed = twentySix()
            expected = twentySix()
        }
        return arr
    }
}
