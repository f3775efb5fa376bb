// Stands in for com.swmansion.rnscreens.d_2, an R8-merged class of the shipped app that no file holds. Only
// androidx.activity.k_2 names it, as a view host, in a kind that nothing constructs.
package com.swmansion.rnscreens;

import android.view.View;

import views.ViewHost;

public final class d_2 implements ViewHost {
    private d_2() {
    }

    @Override
    public View getView() {
        throw new UnsupportedOperationException("No constructed k_2 kind reaches d_2");
    }
}
