package com.nokia.em.bts.coreasset.application.tools;

/**
 * A tilt order for one antenna unit: an angle, or the lower and upper limits of its range.
 */
public class TiltRange {
    private final int id;
    private final float lowerLimit;
    private final float upperLimit;

    public TiltRange(int id, float angle) {
        // A single angle makes both limits that angle.
        this(id, angle, angle);
    }

    public TiltRange(int id, float lowerLimit, float upperLimit) {
        this.id = id;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the lower limit, so for a range this is not the middle of the range.
     */
    public float getAngle() {
        return lowerLimit;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public float getUpperLimit() {
        return upperLimit;
    }
}
