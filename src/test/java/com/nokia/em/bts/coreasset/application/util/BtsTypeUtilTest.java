/*
 * Checks the BtsTypeUtil predicates for models built from a ModelKind and a type letter, and
 * checks membership of the listed set of types.
 */
package com.nokia.em.bts.coreasset.application.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ModelType.ModelKind;

import org.junit.Test;

public class BtsTypeUtilTest {

    @Test
    public void kindsAndTypesPlaceAModelInItsGroups() {
        // An LTEBTS of type B is in the LTE family, group A and the first pair, but is neither BTS
        // nor WLBTS and is not in group D.
        ModelType lteOfTypeB = new ModelType(ModelKind.LTEBTS, "B");
        assertTrue(BtsTypeUtil.isLteFamily(lteOfTypeB));
        assertTrue(BtsTypeUtil.isAnyLteOrSc(lteOfTypeB));
        assertFalse(BtsTypeUtil.isBtsOrWlBts(lteOfTypeB));
        assertTrue(BtsTypeUtil.isInGroupA(lteOfTypeB));
        assertTrue(BtsTypeUtil.isInFirstPair(lteOfTypeB));
        assertFalse(BtsTypeUtil.isInGroupD(lteOfTypeB));

        // A TLAPBTS of type G counts as SC family, WL-or-special and hasTypeT, but is not in group
        // B.
        ModelType lapOfTypeG = new ModelType(ModelKind.TLAPBTS, "G");
        assertTrue(BtsTypeUtil.isScFamily(lapOfTypeG));
        assertTrue(BtsTypeUtil.isWlOrSpecial(lapOfTypeG));
        assertTrue(BtsTypeUtil.hasTypeT(lapOfTypeG));
        assertFalse(BtsTypeUtil.isInGroupB(lapOfTypeG));

        assertTrue(BtsTypeUtil.isWlOrSpecial(new ModelType(ModelKind.WLBTS, "K")));
        assertTrue(BtsTypeUtil.isInGroupD(new ModelType(ModelKind.BTS, "K")));
        assertTrue(BtsTypeUtil.isInListedSet(ModelType.TYPE_F));
        assertFalse(BtsTypeUtil.isInListedSet(ModelType.TYPE_G));
    }
}
