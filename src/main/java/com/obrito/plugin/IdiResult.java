/*
 * Wraps an API response and reads its "idi_pass" string when constructed.
 */
package com.obrito.plugin;

public class IdiResult extends JsonStringReader {

    public ApiResponse response;
    public String idiPass;

    public IdiResult(ApiResponse response) {

        this.response = response;
        this.idiPass = readString(response, "idi_pass");
    }

    public String getIdiPass() {
        return idiPass;
    }

    public ApiResponse getResponse() {
        return response;
    }

    /**
     * True only for a non-null response whose code string is exactly "200".
     */
    public boolean isSuccess() {
        return response != null && response.getCode().equals("200");
    }
}
