/*
 * Carries one of two forms, chosen by the constructor. The first is a numbered request addressed
 * to a BTS by group and type, always targeting the BTS. The second is a content order with its own
 * target, whose number fields stay 0.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A message of a scenario to the BTS: a numbered request of a group and type, or an order given as content.
 */
public class ScenarioMessage extends BtsMessage {
    private static final long serialVersionUID = 1L;

    private final int btsId;
    private final int group;
    private final int type;
    private final String content;
    private final Target target;

    public ScenarioMessage(int scenarioId, int btsId, int group, int type) {
        super(scenarioId);
        this.btsId = btsId;
        this.group = group;
        this.type = type;
        // A numbered request has no content, so getContent returns null.
        this.content = null;
        this.target = Target.BTS;
    }

    public ScenarioMessage(int scenarioId, String content, Target target) {
        super(scenarioId);
        // The number fields are not set by this form and read as 0.
        this.btsId = 0;
        this.group = 0;
        this.type = 0;
        this.content = content;
        this.target = target;
    }

    public int getBtsId() {
        return btsId;
    }

    public int getGroup() {
        return group;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Target getTarget() {
        return target;
    }
}
