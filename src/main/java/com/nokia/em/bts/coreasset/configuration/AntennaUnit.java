/*
 * Copies every attribute of a configuration element into a map, kept in the order the DOM gives
 * them, and answers named attributes from it. Text getters return null for a missing attribute,
 * while number getters go through getNumber.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A unit of the BTS configuration: its id, its type and its properties.
 */
public class AntennaUnit {
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public AntennaUnit(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            properties.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
    }

    public int getId() {
        return getNumber("id");
    }

    public String getType() {
        return getProperty("type");
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public String getAlias() {
        return getProperty("alias");
    }

    public String getSuffix() {
        return getProperty("suffix");
    }

    public int getPosition() {
        return getNumber("position");
    }

    public int getLevel() {
        return getNumber("level");
    }

    public int getIndex() {
        return getNumber("index");
    }

    /**
     * Tells whether the unit is made of several parts.
     */
    public boolean isMultiPart() {
        // Only the value true, in any case, gives true; a missing attribute gives false.
        return Boolean.parseBoolean(getProperty("multiPart"));
    }

    private int getNumber(String name) {
        String value = getProperty(name);
        // A missing attribute counts as 0, so a unit without id matches id 0; text that is not a
        // number throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    @Override
    public String toString() {
        return "unit " + properties;
    }
}
