/*
 * Collects the commands typed at the console with their answers, in the order added. The text form
 * is the base text followed by a two-column table of command and answer.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ReportFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands typed at the interactive console with their answers.
 */
public class ConsoleResults extends OperationResult {
    private final List<String[]> commands = new ArrayList<String[]>();

    public void add(String command, String answer) {
        commands.add(new String[] { command, answer });
    }

    @Override
    public String toString() {
        // The pairs become table rows in the order they were added.
        return super.toString() + ReportFormatter.toTable(commands.toArray(new String[0][]), new String[] { "command", "answer" });
    }
}
