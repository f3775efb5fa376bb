/*
 * Carries one parsed bundle version reply; unset fields keep defaults.
 */
package app.bootstrap;

public final class BundleInfo {
    public String fileName;
    public String baseUrl;
    public String targetVersion = "0.0.0";
    public int timeoutSeconds = 1;
}
