package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * The result the BTS gives for a scenario: its result code and what it hands back, if anything.
 */
public class ResultMessage extends BtsMessage {
    private static final long serialVersionUID = 1L;

    private final int result;
    private final String content;

    /**
     * The scenario id ties the result to the order it answers. The content may be null when the
     * BTS hands nothing back.
     */
    public ResultMessage(int scenarioId, int result, String content) {
        super(scenarioId);
        this.result = result;
        this.content = content;
    }

    public int getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }
}
