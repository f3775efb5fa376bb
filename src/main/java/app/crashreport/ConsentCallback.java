/*
 * One callback object serves several unrelated interfaces, and the constructor argument decides
 * which use is valid: each method casts target to the type it needs. Calling a method whose cast
 * does not match the supplied object throws ClassCastException.
 */
package app.crashreport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.consent2.ConsentConfig;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.obrito.plugin.cc_2;
import com.obrito.plugin.o0_2;
import com.obrito.plugin.u6_2;

import java.util.concurrent.CountDownLatch;

public final class ConsentCallback implements Continuation, o0_2.f_2 {
    public final Object target;

    public ConsentCallback(Object target) {
        this.target = target;
    }

    /**
     * Requires target to be a ConsentConfig, and opens the fixed page through whatever app handles
     * ACTION_VIEW for that URI.
     */
    public void openCmpPage() {
        Context context = ((ConsentConfig) this.target).context;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.osano.com/in/cmp/mobile"));
        context.startActivity(intent);
    }

    @Override // com.obrito.plugin.o0_2.f_2
    public void a(cc_2 result) {
        u6_2.j((u6_2) this.target, result);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        ((CountDownLatch) this.target).countDown();
        return null;
    }
}
