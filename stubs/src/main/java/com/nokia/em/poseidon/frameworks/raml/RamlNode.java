/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A part of a RAML document: its attributes and the parts it holds. A document is saved as an outline,
 * one line a part or attribute, indented two spaces a level; attributes start with '@'.
 */
abstract class RamlNode {
    private final String kind;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();
    final List<RamlNode> children = new ArrayList<RamlNode>();

    RamlNode(String kind) {
        this.kind = kind;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    @SuppressWarnings("unchecked")
    <T extends RamlNode> List<T> childrenOf(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (RamlNode child : children) {
            if (type.isInstance(child)) {
                found.add((T) child);
            }
        }
        return found;
    }

    /**
     * Replaces the parts of the child's type by the child.
     */
    void setChild(RamlNode child) {
        children.removeIf(child.getClass()::isInstance);
        children.add(child);
    }

    void write(StringBuilder text, String indent) {
        text.append(indent).append(kind).append('\n');
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (attribute.getValue() != null) {
                text.append(indent).append("  @").append(attribute.getKey()).append(": ")
                        .append(attribute.getValue().replace("\n", "\\n")).append('\n');
            }
        }
        for (RamlNode child : children) {
            child.write(text, indent + "  ");
        }
    }

    static RamlNode create(String kind) {
        switch (kind) {
        case "document":
            return new RamlDocument();
        case "resource":
            return new RamlResource();
        case "request":
            return new HttpRequest(null, null, null, null);
        case "header":
            return new HttpHeader(null, null);
        case "propertyList":
            return new RamlPropertyList(null);
        case "section":
            return new RamlSection();
        case "property":
            return new RamlProperty();
        case "parameter":
            return new RamlParameter(null, null);
        case "specification":
            return new RamlSpecification();
        case "apiInfo":
            return new ApiInfo();
        default:
            throw new IllegalArgumentException("Unknown RAML part: " + kind);
        }
    }
}
