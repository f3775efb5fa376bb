// Stand-in for the files and endpoints of the card plug-in's backend that its shell uses (the config
// host's config.json, the certificate host's public-key certificate, keep-alive and logout), served by
// PluginBackend.
package pluginapi;

import com.google.gson.JsonObject;

public final class ShellEndpoints {

    private ShellEndpoints() {
    }

    /**
     * Serves the config at the path the plug-in builds for the client (client version / release 5600 /
     * platform 10), the certificate whose public key the plug-in encrypts with, keep-alive (a session call)
     * and logout (ends the session).
     */
    public static void install(PluginBackend backend, int clientId, byte[] config, byte[] certificate) {
        backend.putFile("/" + clientId + "/5600/10/config.json", config);
        backend.putFile("/tipf.cer", certificate);
        backend.sessionEndpoints.add("stayin_alive");
        backend.on("stayin_alive", (call, b) -> success());
        backend.on("logout", (call, b) -> {
            if (call.sessionKey != null) {
                b.sessions.remove(call.sessionKey);
            }
            return success();
        });
    }

    /** An answer the plug-in reads as done: {"success": true, "message": {"code": "200"}}. */
    public static JsonObject success() {
        JsonObject message = new JsonObject();
        message.addProperty("code", "200");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("message", message);
        return answer;
    }
}
