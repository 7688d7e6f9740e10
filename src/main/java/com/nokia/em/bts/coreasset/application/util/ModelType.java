package com.nokia.em.bts.coreasset.application.util;

/**
 * The model of a BTS: its kind and its type. The TYPE constants name the types a model can have.
 */
public class ModelType {
    public enum ModelKind {
        BTS, WLBTS, LTEBTS, TDLTEBTS, BTSSC, TDBTSSC, FLAPBTS, TLAPBTS
    }

    /**
     * The TYPE constants have no kind, so getKind returns null for them. Compare them with a model
     * only through matchesType.
     */
    public static final ModelType TYPE_A = new ModelType(null, "A");
    public static final ModelType TYPE_B = new ModelType(null, "B");
    public static final ModelType TYPE_C = new ModelType(null, "C");
    public static final ModelType TYPE_D = new ModelType(null, "D");
    public static final ModelType TYPE_E = new ModelType(null, "E");
    public static final ModelType TYPE_F = new ModelType(null, "F");
    public static final ModelType TYPE_G = new ModelType(null, "G");
    public static final ModelType TYPE_H = new ModelType(null, "H");
    public static final ModelType TYPE_I = new ModelType(null, "I");
    public static final ModelType TYPE_J = new ModelType(null, "J");
    public static final ModelType TYPE_K = new ModelType(null, "K");

    private final ModelKind kind;
    private final String type;

    public ModelType(ModelKind kind, String type) {
        this.kind = kind;
        this.type = type;
    }

    public ModelKind getKind() {
        return kind;
    }

    /**
     * Tells whether this model is of the other's type, whatever its kind.
     */
    public boolean matchesType(ModelType other) {
        // Only the type texts are compared and the kind is ignored, so a BTS model of type "A"
        // matches TYPE_A. A null type on this side throws NullPointerException.
        return type.equals(other.type);
    }
}
