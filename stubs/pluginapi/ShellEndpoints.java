// Stand-in for the files and endpoints of the card plug-in's backend that its shell uses (the config
// host's config.json, the certificate host's public-key certificate), served by PluginBackend.
package pluginapi;

public final class ShellEndpoints {

    private ShellEndpoints() {
    }

    /**
     * Serves the config at the path the plug-in builds for the client (client version / release 5600 /
     * platform 10) and the certificate whose public key the plug-in encrypts with.
     */
    public static void install(PluginBackend backend, int clientId, byte[] config, byte[] certificate) {
        backend.putFile("/" + clientId + "/5600/10/config.json", config);
        backend.putFile("/tipf.cer", certificate);
    }
}
