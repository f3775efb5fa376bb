package com.belnevio;

/** Constants of the public SDK API. */
public final class MMEConstants {
    private MMEConstants() {
    }

    /** Disclosures the user can accept or refuse; a refused one drops its logs. */
    public enum DISCLOSURES {
        LOCATION,
        PHONE_STATE,
        INSTALLED_APPS
    }
}
