/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.List;

/**
 * A named list of properties of a request.
 */
public class RamlPropertyList extends RamlNode {

    public RamlPropertyList(String name) {
        super("propertyList");
        attributes.put("name", name);
    }

    public String getName() {
        return attributes.get("name");
    }

    public List<RamlProperty> getItems() {
        return childrenOf(RamlProperty.class);
    }

    public void addProperty(RamlProperty property) {
        children.add(property);
    }

    public void removeProperty(RamlProperty property) {
        children.remove(property);
    }
}
