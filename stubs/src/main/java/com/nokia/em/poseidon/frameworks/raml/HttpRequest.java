/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.List;

/**
 * An HTTP request of a resource: method, URI, protocol, content and text, headers, properties,
 * named property lists and a section.
 */
public class HttpRequest extends RamlNode {
    private final RamlResource resource;

    public HttpRequest(String method, String uri, String protocol, String content) {
        this(method, uri, protocol, content, null);
    }

    public HttpRequest(String method, String uri, String protocol, String content, RamlResource resource) {
        super("request");
        this.resource = resource;
        attributes.put("method", method);
        attributes.put("uri", uri);
        attributes.put("protocol", protocol);
        attributes.put("content", content);
    }

    public String getMethod() {
        return attributes.get("method");
    }

    public String getUri() {
        return attributes.get("uri");
    }

    public String getProtocol() {
        return attributes.get("protocol");
    }

    public String getContent() {
        return attributes.get("content");
    }

    public String getText() {
        return attributes.get("text");
    }

    public void setText(String text) {
        attributes.put("text", text);
    }

    public void setProperty(String name, String value) {
        attributes.put(name, value);
    }

    public void addHeader(HttpHeader header) {
        children.add(header);
    }

    public List<HttpHeader> getHeaders() {
        return childrenOf(HttpHeader.class);
    }

    /**
     * Returns the property list of the name, or null.
     */
    public RamlPropertyList getPropertyList(String name) {
        for (RamlPropertyList list : childrenOf(RamlPropertyList.class)) {
            if (name.equals(list.getName())) {
                return list;
            }
        }
        return null;
    }

    /**
     * Sets the property list, replacing the one of the same name.
     */
    public void setPropertyList(RamlPropertyList list) {
        children.remove(getPropertyList(list.getName()));
        children.add(list);
    }

    public void setSection(RamlSection section) {
        setChild(section);
    }
}
