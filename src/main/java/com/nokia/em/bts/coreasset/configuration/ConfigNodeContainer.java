/*
 * Holds the units of a configuration in a list that callers fill and read directly through
 * getNodes, and prints them one unit per line.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The units of a BTS configuration.
 */
public class ConfigNodeContainer {
    private final List<AntennaUnit> nodes = new ArrayList<AntennaUnit>();

    public List<AntennaUnit> getNodes() {
        return nodes;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (AntennaUnit node : nodes) {
            text.append(node).append('\n');
        }
        return text.toString();
    }
}
