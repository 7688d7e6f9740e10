/*
 * Parses the configuration XML once and wraps each unit element found anywhere below the root, in
 * document order, as an AntennaUnit in its container. The other getters read attributes of the
 * root element.
 */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration of a BTS as the BTS gives it: its id, name, host, software version and units.
 */
public class ConfigData {
    private final Element root;
    private final ConfigNodeContainer container = new ConfigNodeContainer();

    public ConfigData(String xml) {
        // Text that is not XML stops here with an IllegalArgumentException from the parser.
        root = ScenarioFactory.parse(xml);
        NodeList units = root.getElementsByTagName("unit");
        for (int i = 0; i < units.getLength(); i++) {
            container.getNodes().add(new AntennaUnit((Element) units.item(i)));
        }
    }

    public int getBtsId() {
        // A missing id attribute reads as an empty string and throws NumberFormatException, which
        // toString also meets.
        return Integer.parseInt(root.getAttribute("id"));
    }

    public String getName() {
        return root.getAttribute("name");
    }

    public String getHost() {
        return root.getAttribute("host");
    }

    public String getVersion() {
        return root.getAttribute("version");
    }

    public ConfigNodeContainer getContainer() {
        return container;
    }

    /**
     * Returns the unit with the id, or null.
     */
    public AntennaUnit findUnit(int id) {
        for (AntennaUnit unit : container.getNodes()) {
            // The search returns the first match, so when ids repeat the later units are not
            // found.
            if (unit.getId() == id) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getName() + " (id " + getBtsId() + ", host " + getHost() + ", version " + getVersion() + ")";
    }
}
