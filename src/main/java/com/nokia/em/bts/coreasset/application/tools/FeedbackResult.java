package com.nokia.em.bts.coreasset.application.tools;

/**
 * The result of a tool run against one node.
 */
public class FeedbackResult extends OperationResult {

    public FeedbackResult(String node) {
        setTarget(node);
    }

    /**
     * Tells whether the result has a code to show beside its message.
     */
    public boolean hasResultValues() {
        // Code 0 counts as no code to show.
        return getErrorCode() != 0;
    }

    public String getResultValue() {
        return String.valueOf(getErrorCode());
    }

    /**
     * Tells whether the run came to an outcome that was reported.
     */
    public boolean isResultKnown() {
        // AlarmChecker sets the message to the host before it asks for alarms, so a failed alarm
        // read still counts as known.
        return getMessage() != null;
    }
}
