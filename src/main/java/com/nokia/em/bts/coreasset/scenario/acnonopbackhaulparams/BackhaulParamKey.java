package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

/**
 * The non-operational backhaul parameters, each with the name of its element.
 */
public enum BackhaulParamKey {
    /**
     * Each node name must equal the child element name that NonOpBackhaulParams(Node) matches.
     */
    VLAN_ID("vlanId"), IP_ADDRESS("ipAddress"), NETMASK("netmask"), GATEWAY("gateway");

    private final String nodeName;

    BackhaulParamKey(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }
}
