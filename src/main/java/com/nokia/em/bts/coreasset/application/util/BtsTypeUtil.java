/*
 * Classifies a ModelType with static predicates that hold no state. The single-kind checks compare
 * model.getKind() with one ModelKind constant by identity, and the family checks OR them together,
 * so isAnyLteOrSc is true for LTEBTS, TDLTEBTS, BTSSC, TDBTSSC, FLAPBTS or TLAPBTS. The group
 * checks instead ask model.matchesType about fixed ModelType constants. Each method calls a method
 * on its argument, so a null model throws NullPointerException.
 */
package com.nokia.em.bts.coreasset.application.util;

public class BtsTypeUtil {
    public static boolean isBts(ModelType model) {
        return (ModelType.ModelKind.BTS == model.getKind());
    }

    public static boolean isWlBts(ModelType model) {
        return (ModelType.ModelKind.WLBTS == model.getKind());
    }

    public static boolean isBtsOrWlBts(ModelType model) {
        return isBts(model) || isWlBts(model);
    }
    public static boolean isLteBts(ModelType model) {
        return (ModelType.ModelKind.LTEBTS == model.getKind());
    }
    public static boolean isTdLteBts(ModelType model) {
        return (ModelType.ModelKind.TDLTEBTS == model.getKind());
    }
    public static boolean isLteFamily(ModelType model) {
        return isLteBts(model) || isTdLteBts(model);
    }
    public static boolean isBtsSc(ModelType model) {
        return (ModelType.ModelKind.BTSSC == model.getKind());
    }
    public static boolean isTdBtsSc(ModelType model) {
        return (ModelType.ModelKind.TDBTSSC == model.getKind());
    }
    public static boolean isFlapBts(ModelType model) {
        return (ModelType.ModelKind.FLAPBTS == model.getKind());
    }
    public static boolean isTlapBts(ModelType model) {
        return (ModelType.ModelKind.TLAPBTS == model.getKind());
    }
    public static boolean isLapBts(ModelType model) {
        return isFlapBts(model) || isTlapBts(model);
    }
    public static boolean isScFamily(ModelType model) {
        return isBtsSc(model) || isTdBtsSc(model) || isLapBts(model);
    }
    public static boolean isAnyLteOrSc(ModelType model) {
        return isLteFamily(model) || isScFamily(model);
    }
    /**
     * Tests the same six constants, TYPE_A through TYPE_F, as isInGroupB, both through
     * matchesType, stopping at the first true result.
     */
    public static boolean isInGroupA(ModelType model) {
        return model.matchesType(ModelType.TYPE_A) || model.matchesType(ModelType.TYPE_B)
                || model.matchesType(ModelType.TYPE_C) || model.matchesType(ModelType.TYPE_D)
                || model.matchesType(ModelType.TYPE_E) || model.matchesType(ModelType.TYPE_F);
    }
    public static boolean isWlOrSpecial(ModelType model) {
        // The kind is checked first, and matchesType with TYPE_G is consulted only when the kind
        // is not WLBTS.
        if (isWlBts(model)) return true;
        return model.matchesType(ModelType.TYPE_G);
    }
    public static boolean isInGroupB(ModelType model) {
        return model.matchesType(ModelType.TYPE_A) || model.matchesType(ModelType.TYPE_B)
                || model.matchesType(ModelType.TYPE_C) || model.matchesType(ModelType.TYPE_D)
                || model.matchesType(ModelType.TYPE_E) || model.matchesType(ModelType.TYPE_F);
    }
    public static boolean hasTypeT(ModelType model) {
        // This is the same TYPE_G test that isWlOrSpecial uses as its second step, but without the
        // WLBTS kind check.
        return model.matchesType(ModelType.TYPE_G);
    }
    public static boolean isInFirstPair(ModelType model) {
        return model.matchesType(ModelType.TYPE_A) || model.matchesType(ModelType.TYPE_B);
    }
    public static boolean isInListedSet(ModelType model) {
        // Uses equals rather than matchesType, so the result follows ModelType's equality instead
        // of its type matching.
        return model.equals(ModelType.TYPE_A) || model.equals(ModelType.TYPE_B)
                || model.equals(ModelType.TYPE_C) || model.equals(ModelType.TYPE_D)
                || model.equals(ModelType.TYPE_E) || model.equals(ModelType.TYPE_F);
    }
    public static boolean isInGroupD(ModelType model) {
        // True when matchesType accepts any of TYPE_H, TYPE_I, TYPE_J or TYPE_K.
        return model.matchesType(ModelType.TYPE_H) || model.matchesType(ModelType.TYPE_I)
                || model.matchesType(ModelType.TYPE_J) || model.matchesType(ModelType.TYPE_K);
    }
}
