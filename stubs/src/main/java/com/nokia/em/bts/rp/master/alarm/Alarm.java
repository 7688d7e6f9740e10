/*
 * Replacement of the BTS link library's alarm (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.alarm;

/**
 * An active alarm of the BTS.
 */
public class Alarm {
    private final int alarmNumber;
    private final int faultId;
    private final int code;
    private final int severity;
    private final String time;
    private final String text;
    private final String additionalInfo;

    public Alarm(int alarmNumber, int faultId, int code, int severity, String time, String text, String additionalInfo) {
        this.alarmNumber = alarmNumber;
        this.faultId = faultId;
        this.code = code;
        this.severity = severity;
        this.time = time;
        this.text = text;
        this.additionalInfo = additionalInfo;
    }

    public int getAlarmNumber() {
        return alarmNumber;
    }

    public int getFaultId() {
        return faultId;
    }

    public int getCode() {
        return code;
    }

    public int getSeverity() {
        return severity;
    }

    public String getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
