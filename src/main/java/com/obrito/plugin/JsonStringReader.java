package com.obrito.plugin;

/**
 * JsonStringReader returns a simple string from an api response.
 */
public abstract class JsonStringReader {

    /**
     * Never throws: on any failure it logs the exception and returns an empty string.
     */
    public String readString(ApiResponse response, String key) {
        try {
            String result = JsonUtils.getStringOrEmpty(response.getJson(), key);
            return result;
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }
}
