/*
 * Replacement of the BTS link library's ack message (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.message;

/**
 * The BTS's answer that it took or refused a scenario's message.
 */
public class BtsAckMessage extends BtsMessage {
    private static final long serialVersionUID = 1L;

    private final boolean accepted;

    public BtsAckMessage(int scenarioId, boolean accepted) {
        super(scenarioId);
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
