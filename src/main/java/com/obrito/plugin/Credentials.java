/*
 * Holds a user id and token plus locked and enabled flags; a new instance starts unlocked and
 * enabled.
 */
package com.obrito.plugin;

import android.text.TextUtils;

public class Credentials {
    public String token;
    public String userId;
    public boolean locked = false;
    public boolean enabled = true;

    public Credentials(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean hasUserId() {
        return !TextUtils.isEmpty(userId);
    }

    /**
     * True when the token is null or empty or the credentials are locked, whatever the enabled
     * flag says.
     */
    public boolean needsRefresh() {
        return TextUtils.isEmpty(token) || this.locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
