package com.nokia.em.bts.coreasset.application.tools;

/**
 * The outcome of a commissioning file the BTS ran.
 */
public class CommissioningResults extends FeedbackResult {
    /**
     * True only when the BTS answered the commission order with RESULT_OK.
     */
    private boolean completed;

    public CommissioningResults(String node) {
        super(node);
    }

    /**
     * Tells whether the BTS ran the file, so that it has results to read.
     */
    public boolean hasResults() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
