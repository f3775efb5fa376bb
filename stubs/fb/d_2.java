// Stand-in for the phone-verification SDK (served by no registry): the call builder, with the two
// steps the host answers (c: redirect URL for the device address, d: auth data for the fingerprint).
package fb;

import android.content.Context;

public class d_2<T> {

    public interface Step {
        eb.a_2<?> run(Object request, Object authenticator);
    }

    public final Context context;
    public final a_2 options;
    public Step c;
    public Step d;

    public d_2(Context context, a_2 options) {
        this.context = context;
        this.options = options;
    }

    public c_2<T> a() {
        return new gb.c_2<>(this);
    }
}
