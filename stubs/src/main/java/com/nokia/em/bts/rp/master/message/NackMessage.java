/*
 * Replacement of the BTS link library's nack message (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.message;

/**
 * The BTS's answer that it cannot handle a request.
 */
public class NackMessage extends BtsMessage {
    private static final long serialVersionUID = 1L;

    public NackMessage(int scenarioId) {
        super(scenarioId);
    }
}
