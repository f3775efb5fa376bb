// Stand-in for the phone-verification SDK (served by no registry): runs a verification call by
// asking the host for the redirect URL of this device's address, taking the fingerprint from that
// URL's "vfp" parameter (the URL itself when it has none), and asking the host for the auth data,
// which becomes the call's result.
package gb;

import android.net.Uri;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class c_2<T> implements fb.c_2<T> {

    private final fb.d_2<T> builder;
    private T result;

    public c_2(fb.d_2<T> builder) {
        this.builder = builder;
    }

    @SuppressWarnings("unchecked")
    public void c() throws fb.b_2 {
        kb.a_2 authenticator = new kb.a_2();
        eb.a_2<?> redirect = builder.c.run(new kb.h_2.a_2(new kb.h_2.a_2.Address(deviceAddress())), authenticator);
        if (!redirect.isSuccess()) {
            throw new fb.b_2("Redirect url request failed", redirect.getError());
        }
        String url = String.valueOf(redirect.getValue());
        String vfp = Uri.parse(url).getQueryParameter("vfp");
        eb.a_2<?> auth = builder.d.run(new kb.e_2.a_2(vfp != null ? vfp : url), authenticator);
        if (!auth.isSuccess()) {
            throw new fb.b_2("Auth data request failed", auth.getError());
        }
        result = (T) auth.getValue();
    }

    public T a() {
        return result;
    }

    /** The first non-loopback IPv4 address of this device, or "" when there is none. */
    private static String deviceAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
