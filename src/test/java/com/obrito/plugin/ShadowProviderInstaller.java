package com.obrito.plugin;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Google Play services are not on this machine: the JVM's security providers stand as the updated ones. */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {

    @Implementation
    public static void installIfNeeded(Context context) {
    }
}
