package com.nokia.em.bts.coreasset.application.util;

/**
 * The connection arguments of a tool run: the BTS host and the user and password used to reach it.
 */
public class ToolArguments {
    private final String host;
    private final String userName;
    private final String password;

    /**
     * Values are kept as given; none is checked for null.
     */
    public ToolArguments(String host, String userName, String password) {
        this.host = host;
        this.userName = userName;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
