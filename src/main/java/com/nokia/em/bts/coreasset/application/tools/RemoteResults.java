package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ReportFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The clients the remote command server served, each with the time it stayed.
 */
public class RemoteResults extends OperationResult {
    /**
     * Clients keep the order in which they were added. The same address may appear more than once.
     */
    private final List<String[]> clients = new ArrayList<String[]>();

    public void addClient(String address, String duration) {
        clients.add(new String[] { address, duration });
    }

    @Override
    public String toString() {
        return super.toString() + ReportFormatter.toTable(clients.toArray(new String[0][]), new String[] { "client", "duration" });
    }
}
