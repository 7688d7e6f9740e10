/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

/**
 * A named section of properties of a request.
 */
public class RamlSection extends RamlNode {

    public RamlSection() {
        super("section");
    }

    public void setName(String name) {
        attributes.put("name", name);
    }

    public void addProperty(RamlProperty property) {
        children.add(property);
    }
}
