package com.belnevio;

import java.io.Serializable;

/** A message sent to the device by the server, answered by its confirmation id. */
public class InAuthenticateMessage implements Serializable {
    private final String confirmationID;
    private String priority;

    public InAuthenticateMessage(String confirmationID) {
        this.confirmationID = confirmationID;
    }

    public String getConfirmationID() {
        return confirmationID;
    }

    public String getPriority() {
        return priority;
    }
}
