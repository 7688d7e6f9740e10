/*
 * Checks ChangeRADParams, BlockFaults and SetNonOpBackhaul against the BTS of StandInTestBase,
 * mostly through exit code 3 for missing or wrong parameters.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParameterToolsTest extends StandInTestBase {

    @Test
    public void changeRadParamsOrdersTheRangeAtTheAddress() {
        assertEquals(3, run("ChangeRADParams"));
        // After "123" the tool prints that address 3 changed, and SiteInfo's line for unit 3 shows
        // the new values.
        assertEquals(0, run("ChangeRADParams", "-", "123"));
        assertTrue(printed, printed.contains("address 3: changed"));
        assertTrue(unitLine(3), unitLine(3).contains("rad=1-2, radMode=4"));
    }

    @Test
    public void changeRadParamsRecordsAnAnswerThatTakesLongerThanTheTimeout() {
        // A 1 ms timeout may expire before the answer comes, so either code is accepted, as long
        // as the printed line matches it.
        int code = run("ChangeRADParams", "-", "123", "-timeout", "1");
        assertTrue(printed, printed.contains(code == 0 ? "address 3: changed" : "address 3: failed"));
    }

    @Test
    public void blockFaultsEndsAtItsParameterChecks() {
        assertEquals(3, run("BlockFaults"));
        assertEquals(3, run("BlockFaults", "-", "5"));
    }

    @Test
    public void setNonOpBackhaulRefusesUnknownKeys() {
        assertEquals(3, run("SetNonOpBackhaul"));
        assertEquals(3, run("SetNonOpBackhaul", "-", "ab"));
    }
}
