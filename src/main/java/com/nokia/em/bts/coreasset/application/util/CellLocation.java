package com.nokia.em.bts.coreasset.application.util;

/**
 * The location of a cell: four numbers, compared in their order.
 */
public class CellLocation implements Comparable<CellLocation> {
    private final int[] parts;

    public CellLocation(int first, int second, int third, int fourth) {
        parts = new int[] { first, second, third, fourth };
    }

    /**
     * Tells whether the other location names the same cell.
     */
    public boolean matches(CellLocation other) {
        // Two locations match only when all four parts are equal.
        return compareTo(other) == 0;
    }

    /**
     * Orders by the first of the four parts that differs, so (1,2,9,9) sorts before (1,3,0,0). A
     * null other throws NullPointerException.
     */
    @Override
    public int compareTo(CellLocation other) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != other.parts[i]) {
                return Integer.compare(parts[i], other.parts[i]);
            }
        }
        return 0;
    }
}
