/*
 * Runs the CheckAlarms tool against the BTS that StandInTestBase serves and checks the printed
 * alarm list and the exit code, with and without a list file.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class CheckAlarmsTest extends StandInTestBase {

    @Test
    public void listsTheAlarmsWithTheirCount() {
        assertEquals(0, run("CheckAlarms"));
        assertTrue(printed, printed.contains("7650 BASE STATION FAULTY"));
        assertTrue(printed, printed.contains("7652 BASE STATION NOTIFICATION"));
        // Both alarms are listed, so the summary counts 2.
        assertTrue(printed, printed.contains("summary: 2"));
    }

    @Test
    public void aListFileKeepsOnlyTheListedAlarms() throws Exception {
        File list = File.createTempFile("alarms", ".txt");
        Files.write(list.toPath(), Collections.singletonList("7650"));
        // With a list file naming only 7650, the tool returns 37 instead of 0 and prints only that
        // alarm.
        assertEquals(37, run("CheckAlarms", "-", list.getPath()));
        assertTrue(printed, printed.contains("7650 BASE STATION FAULTY"));
        assertFalse(printed, printed.contains("7652"));
    }
}
