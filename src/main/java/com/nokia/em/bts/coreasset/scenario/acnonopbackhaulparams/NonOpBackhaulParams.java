/*
 * Holds backhaul parameter values keyed by BackhaulParamKey, either copied from a given map or
 * read from the direct children of an XML node, and renders them as one log line. The EnumMap
 * keeps entries in the enum's declaration order, so toLogString lists vlanId, ipAddress, netmask
 * and gateway in that order whatever order they were put in.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import java.util.EnumMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Values of non-operational backhaul parameters.
 */
public class NonOpBackhaulParams {
    private final Map<BackhaulParamKey, String> paramMap = new EnumMap<BackhaulParamKey, String>(BackhaulParamKey.class);

    public NonOpBackhaulParams(Map<BackhaulParamKey, String> params) {
        paramMap.putAll(params);
    }

    /**
     * Reads the parameters from the child elements of the node.
     */
    public NonOpBackhaulParams(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            for (BackhaulParamKey key : BackhaulParamKey.values()) {
                if (key.getNodeName().equals(children.item(i).getNodeName())) {
                    // A child whose name matches no key is skipped; if two children share a name,
                    // the later child's trimmed text replaces the earlier one.
                    paramMap.put(key, children.item(i).getTextContent().trim());
                }
            }
        }
    }

    /**
     * Returns the map itself, so a caller's changes to it change this object.
     */
    public Map<BackhaulParamKey, String> getParamMap() {
        return paramMap;
    }

    public String toLogString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<BackhaulParamKey, String> param : paramMap.entrySet()) {
            text.append(param.getKey().getNodeName()).append('=').append(param.getValue()).append(' ');
        }
        return text.toString().trim();
    }
}
