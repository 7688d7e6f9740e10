/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

/**
 * A named value of a property.
 */
public class RamlParameter extends RamlNode {

    public RamlParameter(String name, String value) {
        super("parameter");
        attributes.put("name", name);
        attributes.put("value", value);
    }

    public RamlParameter(String name, int value) {
        this(name, String.valueOf(value));
    }

    public String getName() {
        return attributes.get("name");
    }

    public String getValue() {
        return attributes.get("value");
    }
}
