package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.rp.master.alarm.Alarm;

import java.util.List;

/**
 * The active alarms read from a BTS.
 */
public class AlarmCheckingResult extends FeedbackResult {
    /**
     * Null until an alarm list has been read.
     */
    private List<Alarm> alarms;
    /**
     * False when the BTS gave no alarm list.
     */
    private boolean completed;

    public AlarmCheckingResult(String node) {
        super(node);
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    /**
     * Tells whether the alarm list was read.
     */
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
