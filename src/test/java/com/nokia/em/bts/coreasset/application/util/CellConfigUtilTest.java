/*
 * Checks CellConfigUtil's lookups on a configuration of two units parsed from inline XML, and its
 * parsing of location strings.
 */
package com.nokia.em.bts.coreasset.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.configuration.ConfigData;

import org.junit.Test;

/**
 * The property names and kinds CellConfigUtil compares with are empty in this build.
 */
public class CellConfigUtilTest {
    private final ConfigData config = new ConfigData("<bts id='1'>"
            + "<unit id='1' type='' position='4' index='7' level='3' alias='north' multiPart='true'/>"
            + "<unit id='2' type='RET' position='5' suffix='b'/></bts>");

    @Test
    public void findsUnitsByPositionKindAndIndex() {
        assertEquals(2, CellConfigUtil.findByPosition(config.getContainer(), 5).getId());
        assertNull(CellConfigUtil.findByPosition(config.getContainer(), 9));
        // Unit 1, whose type is empty, is both the primary entry and the only unit found by
        // findAllOfKind.
        assertSame(config.findUnit(1), CellConfigUtil.findPrimaryEntry(config.getContainer()));
        assertEquals(1, CellConfigUtil.findAllOfKind(config.getContainer()).size());
        // Index 7 belongs to unit 1 and gives its level 3; index 8, which no unit has, gives 1.
        assertEquals(3, CellConfigUtil.findValueByIndex(config, 7));
        assertEquals(1, CellConfigUtil.findValueByIndex(config, 8));
        // Unit 1 is shown by its alias. Unit 2 has no alias, so its type and suffix are joined:
        // RET and b give RETb.
        assertEquals("north", CellConfigUtil.getDisplayName(config.findUnit(1)));
        assertEquals("RETb", CellConfigUtil.getDisplayName(config.findUnit(2)));
        assertEquals(1, CellConfigUtil.getPrimaryIndex(config.findUnit(1)));
    }

    @Test
    public void parsesALocationDigitByDigit() {
        // Three digits fill the first, third and fourth fields, with 0 in the second; four digits
        // fill all four; two digits give null.
        assertTrue(CellConfigUtil.parseLocation("123").matches(new CellLocation(1, 0, 2, 3)));
        assertTrue(CellConfigUtil.parseLocation("1234").matches(new CellLocation(1, 2, 3, 4)));
        assertNull(CellConfigUtil.parseLocation("12"));
        // parseLocations gives an empty result for "123", although parseLocation accepts that
        // string.
        assertTrue(CellConfigUtil.parseLocations("123").isEmpty());
    }
}
