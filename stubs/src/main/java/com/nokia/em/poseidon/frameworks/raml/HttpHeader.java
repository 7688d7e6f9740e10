/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

/**
 * A header of an HTTP request.
 */
public class HttpHeader extends RamlNode {

    public HttpHeader(String name, String value) {
        super("header");
        attributes.put("name", name);
        attributes.put("value", value);
    }

    public String getName() {
        return attributes.get("name");
    }

    public String getValue() {
        return attributes.get("value");
    }
}
