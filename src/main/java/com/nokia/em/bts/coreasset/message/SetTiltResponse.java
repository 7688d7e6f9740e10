package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import org.w3c.dom.NodeList;

/**
 * A notification of the BTS about an antenna unit: its type and its parameters, one element each.
 */
public class SetTiltResponse extends BtsMessage {
    private static final long serialVersionUID = 1L;

    private final int messageType;
    private final String parameters;

    public SetTiltResponse(int messageType, String parameters) {
        super(NOTIFICATION);
        this.messageType = messageType;
        this.parameters = parameters;
    }

    public int getMessageType() {
        return messageType;
    }

    public NodeList getParameters() {
        // Parses the text again on each call and returns the root's child nodes, white space text
        // nodes included. Text that is not XML throws IllegalArgumentException.
        return ScenarioFactory.parse(parameters).getChildNodes();
    }
}
