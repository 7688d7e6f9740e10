/*
 * Replacement of the BTS link library's request message (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.message;

/**
 * A request in text form, such as an HTTP request, for the BTS to carry out.
 */
public class ScenarioRequest extends BtsMessage {
    private static final long serialVersionUID = 1L;

    private final String request;

    public ScenarioRequest(int scenarioId, String request) {
        super(scenarioId);
        this.request = request;
    }

    public String getRequest() {
        return request;
    }
}
