/*
 * Replacement of the BTS link library's error message (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.message;

/**
 * The BTS's answer to a request, with the text of its status as the payload.
 */
public class ErrorMessage extends BtsMessage {
    private static final long serialVersionUID = 1L;

    private final byte[] payload;

    public ErrorMessage(int scenarioId, byte[] payload) {
        super(scenarioId);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
