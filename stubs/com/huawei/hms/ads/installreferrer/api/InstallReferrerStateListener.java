// Stand-in for the Huawei App Gallery install-referrer listener type (not served by the registries
// here). The deep-link SDK implements it in its optional Huawei referrer path; the JVM's verifier needs
// the type to exist where Android's tolerates its absence. Nothing here calls Huawei.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
