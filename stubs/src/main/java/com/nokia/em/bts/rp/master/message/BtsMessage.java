/*
 * Replacement of the BTS link library's message base (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.message;

import java.io.Serializable;

/**
 * A message between a client and the BTS, travelling as a serialized object. Its scenario id routes a
 * reply to the scenario waiting for it; {@link #NOTIFICATION} marks a message no scenario asked for.
 */
public abstract class BtsMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The unit of the BTS a message is meant for. */
    public enum Target {
        BTS, TRS
    }

    public static final int NOTIFICATION = 0;

    private final int scenarioId;

    protected BtsMessage(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public int getScenarioId() {
        return scenarioId;
    }
}
