/*
 * Runs the tilt tools against the BTS of StandInTestBase and reads each result back from
 * SiteInfo's line for unit 1.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tilt orders reach the stand-in's unit 1; the notification's field names being empty, each tool
 * then waits out its shortened wait and ends with code 94.
 */
public class TiltToolsTest extends StandInTestBase {

    @Test
    public void setTiltTiltsTheUnit() {
        // The negative -extraTimeout shortens the tool's wait, so the run ends soon with 94.
        assertEquals(94, run("SetTilt", "-", "1", "-extraTimeout", "-59000"));
        assertTrue(unitLine(1), unitLine(1).contains("tilt=1.0"));
    }

    @Test
    public void setTiltRefusesAMissingParameterAndSkipsAnUnknownUnit() {
        assertEquals(3, run("SetTilt"));
        // Unit 9 does not exist, yet the tool ends with 94, not with the parameter error 3.
        assertEquals(94, run("SetTilt", "-", "9"));
    }

    @Test
    public void calibrateTiltCalibratesTheUnit() {
        assertEquals(94, run("CalibrateTilt", "-", "1", "-extraTimeout", "-239000"));
        assertTrue(unitLine(1), unitLine(1).contains("calibrated=true"));
    }

    @Test
    public void setTiltRangeSetsTheUnitsLimits() {
        assertEquals(94, run("SetTiltRange", "-", "2", "-extraTimeout", "-59000"));
        // The range is set on unit 2 and then on unit 1, whose line afterwards shows both limits
        // as 1.0.
        assertEquals(94, run("SetTiltRange", "-", "1", "-extraTimeout", "-59000"));
        assertTrue(unitLine(1), unitLine(1).contains("maxTilt=1.0, minTilt=1.0"));
    }

    @Test
    public void configureTiltChecksItsValue() {
        assertEquals(3, run("ConfigureTilt"));
        // A file that does not exist gives 93, while no parameter at all gives 3.
        assertEquals(93, run("ConfigureTilt", "-", "no-such-file"));
    }
}
