package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.rp.master.alarm.Alarm;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Formats counts, times, durations, alarms and tables for the tool reports.
 */
public final class ReportFormatter {
    private ReportFormatter() {
    }

    /**
     * Returns the word in its plural form unless the count is one.
     */
    public static String pluralize(String word, int count) {
        // Any count but one takes the s, zero included: 0 alarms, 1 alarm, 2 alarms.
        return count == 1 ? word : word + "s";
    }

    public static String toTable(String[][] rows, String[] headers) {
        TextTable table = new TextTable();
        table.addHeader(headers);
        for (String[] row : rows) {
            table.addRow(Arrays.asList(row));
        }
        return table.toString();
    }

    public static String describe(Alarm alarm) {
        return alarm.getAlarmNumber() + " " + alarm.getText();
    }

    public static String formatDate(Calendar calendar) {
        // Writes the date as year-month-day, then the time as hours:minutes:seconds, both taken
        // from the one calendar through %<.
        return String.format("%tF %<tT", calendar);
    }

    /**
     * Formats a duration in milliseconds as hours, minutes and seconds.
     */
    public static String formatDuration(long millis) {
        // Leftover milliseconds are dropped and hours are not capped at 24, so 90061000 ms gives
        // 25:01:01.
        long seconds = millis / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
