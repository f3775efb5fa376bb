// Stands in for com.facebook.internal.n_2, an R8-merged class of the shipped app that no file holds.
// Only app.consent.ConsentPreferencesFragment names it, and that fragment's constructor always throws.
package com.facebook.internal;

import android.view.View;

public final class n_2 implements View.OnClickListener {
    public n_2(Object target, int kind) {
        throw new UnsupportedOperationException("No constructed fragment reaches n_2");
    }

    @Override
    public void onClick(View view) {
        throw new UnsupportedOperationException("No constructed fragment reaches n_2");
    }
}
