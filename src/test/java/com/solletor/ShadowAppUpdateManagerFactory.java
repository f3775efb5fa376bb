package com.solletor;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Play Store is not on this machine: Play's own FakeAppUpdateManager plays it. */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {

    static FakeAppUpdateManager fake;

    @Implementation
    public static AppUpdateManager create(Context context) {
        return fake;
    }
}
