/*
 * Command-line entry that runs one tool once against one BTS. The first argument picks a tool from
 * a fixed registry that the static block fills in registration order. The remaining name and value
 * pairs are split into connection arguments and tool parameters. The tool then runs with no
 * context, so it opens its own link, and its details, summary, code and message are printed. run
 * returns 1 for a missing or unknown tool and otherwise the result's error code, which main passes
 * to System.exit.
 */
package com.nokia.em.bts.coreasset.application;

import com.nokia.em.bts.coreasset.application.tools.BlockFaultsSingle;
import com.nokia.em.bts.coreasset.application.tools.BtsProbeTool;
import com.nokia.em.bts.coreasset.application.tools.CalibrateTiltSingle;
import com.nokia.em.bts.coreasset.application.tools.ChangeRADParamsSingle;
import com.nokia.em.bts.coreasset.application.tools.CheckAlarmsImpl;
import com.nokia.em.bts.coreasset.application.tools.ConfigureTiltSingle;
import com.nokia.em.bts.coreasset.application.tools.ConnectionCheckTool;
import com.nokia.em.bts.coreasset.application.tools.FileExportTool;
import com.nokia.em.bts.coreasset.application.tools.FileTransferTool;
import com.nokia.em.bts.coreasset.application.tools.IPTestSingle;
import com.nokia.em.bts.coreasset.application.tools.InteractiveConsoleTool;
import com.nokia.em.bts.coreasset.application.tools.OperationResult;
import com.nokia.em.bts.coreasset.application.tools.RemoteSingle;
import com.nokia.em.bts.coreasset.application.tools.ResetSingle;
import com.nokia.em.bts.coreasset.application.tools.SWUpdateSingle;
import com.nokia.em.bts.coreasset.application.tools.SetNonOpBackhaulSingle;
import com.nokia.em.bts.coreasset.application.tools.SetTiltImpl;
import com.nokia.em.bts.coreasset.application.tools.SetTiltRangeSingle;
import com.nokia.em.bts.coreasset.application.tools.SiteInfoTool;
import com.nokia.em.bts.coreasset.application.tools.ToolImpl;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: {@code <tool> -host H -user U -password P [-name value]...} runs the tool once against the
 * BTS at H and prints its result; the exit status is the result's code. A lone {@code -} is the empty name.
 */
public final class CoreAssetToolApplication {
    /**
     * A LinkedHashMap keeps the order of the register calls, so getToolNames lists tools in the
     * order of the static block; registering a name again replaces the tool but keeps the name's
     * first position.
     */
    private static final Map<String, ToolImpl> TOOLS = new LinkedHashMap<String, ToolImpl>();

    static {
        register(new ToolImpl("SiteInfo", SiteInfoTool::new));
        register(new ToolImpl("FileExport", FileExportTool::new));
        register(new ToolImpl("BtsProbe", BtsProbeTool::new));
        register(new ToolImpl("ConnectionCheck", ConnectionCheckTool::new));
        register(new ToolImpl("FileTransfer", FileTransferTool::new));
        register(new ToolImpl("InteractiveConsole", InteractiveConsoleTool::new));
        register(new ToolImpl("IPTest", IPTestSingle::new));
        register(new ToolImpl("Remote", RemoteSingle::new));
        // ToolImpl's one-argument constructor leaves the factory null, so createToolBase would
        // fail for these two unless their types supply the ToolBase themselves.
        register(new SetTiltImpl("SetTilt"));
        register(new CheckAlarmsImpl("CheckAlarms"));
        register(new ToolImpl("BlockFaults", BlockFaultsSingle::new));
        register(new ToolImpl("CalibrateTilt", CalibrateTiltSingle::new));
        register(new ToolImpl("ChangeRADParams", ChangeRADParamsSingle::new));
        register(new ToolImpl("ConfigureTilt", ConfigureTiltSingle::new));
        register(new ToolImpl("Reset", ResetSingle::new));
        register(new ToolImpl("SWUpdate", SWUpdateSingle::new));
        register(new ToolImpl("SetNonOpBackhaul", SetNonOpBackhaulSingle::new));
        register(new ToolImpl("SetTiltRange", SetTiltRangeSingle::new));
    }

    private CoreAssetToolApplication() {
    }

    private static void register(ToolImpl tool) {
        // The key is the name passed to the ToolImpl constructor, so lookups in run must match
        // that spelling and case exactly.
        TOOLS.put(tool.getToolName(), tool);
    }

    /**
     * Returns the tool of the name, or null.
     */
    public static ToolImpl getTool(String name) {
        return TOOLS.get(name);
    }

    public static List<String> getToolNames() {
        // The copy means callers cannot add or remove registry entries through the returned list.
        return new ArrayList<String>(TOOLS.keySet());
    }

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * Runs the tool the arguments name and returns its result's code.
     */
    static int run(String[] args) {
        // Lookup is case-sensitive: "SiteInfo" finds SiteInfoTool's entry, while "siteinfo" gives
        // null and the unknown-tool message.
        ToolImpl tool = args.length == 0 ? null : getTool(args[0]);
        if (tool == null) {
            System.out.println((args.length == 0 ? "No tool given" : "Unknown tool: " + args[0])
                    + ". Known tools: " + String.join(", ", getToolNames()));
            return 1;
        }
        ToolParams params = new ToolParams();
        // Parsing must come before runOperation, because a run with no context takes the arguments
        // stored here, while params is filled in place and passed along.
        tool.setArguments(parse(args, params));
        // A null context makes the tool open its link from the stored host, user and password and
        // close it again itself.
        OperationResult result = tool.runOperation(null, params);
        // getDetails is String.valueOf of the stored result, so it prints that result type's
        // toString, or "null" when no result was stored.
        System.out.print(tool.getDetails());
        System.out.println("summary: " + tool.getResultSummary());
        System.out.println("code: " + result.getErrorCode() + ", message: " + result.getMessage());
        // Only the error code becomes the exit status, so a result marked unsuccessful whose code
        // is 0 still exits 0.
        return result.getErrorCode();
    }

    /**
     * Reads the name and value pairs after the tool name: host, user and password into the returned
     * arguments, the others into the parameters, a name given again adding a value.
     */
    static ToolArguments parse(String[] args, ToolParams params) {
        Map<String, String> connection = new LinkedHashMap<String, String>();
        // Arguments after the tool name are read in pairs, for example
        // ["Reset","-host","h","-x","1","-x","2"] gives host h and x = [1, 2]; a trailing name
        // without a value gets "".
        for (int i = 1; i < args.length; i += 2) {
            String name = args[i].startsWith("-") ? args[i].substring(1) : args[i];
            String value = i + 1 < args.length ? args[i + 1] : "";
            // Only these three names feed the connection, and a repeated one keeps its last value.
            if (name.equals("host") || name.equals("user") || name.equals("password")) {
                connection.put(name, value);
            } else {
                // The first occurrence of a name registers a new list, and later occurrences
                // append to the list getValues returns.
                List<String> values = params.getValues(name);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.setParameter(name, values);
                }
                values.add(value);
            }
        }
        // A connection name never given leaves that argument null.
        return new ToolArguments(connection.get("host"), connection.get("user"), connection.get("password"));
    }
}
