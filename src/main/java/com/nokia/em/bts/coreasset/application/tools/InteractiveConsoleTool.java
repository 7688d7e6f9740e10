/*
 * Runs a prompt loop on the system console: each entered command goes to a RemoteSingle, and the
 * command/response pairs are gathered into ConsoleResults. Each round prints a time-stamped
 * prompt, logs the line through the ConsoleLog service, and then either handles one of two exit
 * words or turns the line into a request through parseCommand. When three given parameters are all
 * present, the first round skips input and builds a connect command from the parameters, which is
 * then sent like a typed line. The running flag stops the loop on an exit word or end of input,
 * and reset restores it so the same instance can loop again.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ConsoleLog;
import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ResponseBuilder;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.poseidon.PoseidonRuntime;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.fusesource.jansi.AnsiConsole;

public class InteractiveConsoleTool extends ToolBase {

    /**
     * Shared between execute, which clears it to end the loop, and reset, which sets it back to
     * true before the next run.
     */
    private boolean running = true;

    private static final String lookupStrings[] = {
            "!~\017F\00754\\0\037~5/ReJ)", "p\004DP\030\024", "s\004Z@\f\013DBU*", "dTT\000",
            "p\004S\\\023\f\006\024", "9\"9EodzZYVH/rq\024", "S\000VM\030k4^OE", "p\004T\\\032",
            "0\020<~\020!5v_ZL\027\03634b\030", "dGLA\030a", "dM[Q", "h_TL", "dAZL", "dW[L", "dZTC",
            "|NIE\022]1;KV", "dUDG"
    };

    static {
        for (int i = 0; i < lookupStrings.length; i++) {
            lookupStrings[i] = decode(lookupStrings[i]);
        }
    }

    /**
     * Unmasks a stored string (each character is XOR-ed with a position dependent value).
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Resets tool properties.
     */
    @Override
    protected void reset() {
        running = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OperationResult execute(OperationContext context, ToolArguments ta,
            ToolParams params) {
        applyParams(params);
        ConsoleResults results = new ConsoleResults();

        String line = "";
        RemoteSingle single = new RemoteSingle();

        // True only when all three parameters are present. It is cleared after the first round, so
        // the generated command is sent at most once per execute call.
        boolean printConnectingMsg = params.contains(lookupStrings[3])
                && params.contains(lookupStrings[9]) && params.contains(lookupStrings[11]);

        do {
            // The prompt timestamp and the log timestamp are taken separately each round, before
            // the line is read.
            String time = ConsoleLog.timeFormat.format(new Date());
            String statusLine = time + lookupStrings[6] + lookupStrings[15]
                    + lookupStrings[5];
            String logLine = ConsoleLog.timeFormat.format(new Date()) + lookupStrings[8];
            AnsiConsole.out.print(statusLine);
            line = "";
            if (printConnectingMsg) {
                line = lookupStrings[12] + params.get(lookupStrings[10]) + lookupStrings[14] + lookupStrings[4] + " "
                        + params.get(lookupStrings[7]);
                AnsiConsole.out.println(line);
                printConnectingMsg = false;
            } else {
                // A null from readLine means input has ended. In that case the loop stops without
                // sending anything, because line stays empty.
                String sysInLine = System.console().readLine();
                if (sysInLine != null) {
                    line = sysInLine.trim();
                } else {
                    // end of input: no more commands come
                    running = false;
                }
            }
            // Empty or blank lines are neither logged nor sent, and the loop simply prompts again.
            if (line.length() > 0) {
                ConsoleLog consoleLog = PoseidonRuntime.getInstance().getService(
                        ConsoleLog.class);
                consoleLog.log(logLine + line);

                // Either exit word, matched ignoring case, ends the loop. It is still sent to the
                // remote side in mode 1 with no arguments, and is recorded with a fixed reply
                // text.
                if (lookupStrings[13].equalsIgnoreCase(line) || lookupStrings[16].equalsIgnoreCase(line)) {
                    running = false;
                    ResponseBuilder builder = new ResponseBuilder();
                    builder.setCommand(line);
                    builder.setMode(1);
                    single.handleCommand(builder.toString());
                    results.add(line, lookupStrings[2]);
                } else {
                    ResponseBuilder res = new ResponseBuilder(
                            single.handleCommand(parseCommand(line)));
                    // A successful reply is recorded only when its payload is non-null and prints
                    // as non-empty. Failures are always recorded with their error message.
                    if (res.isSuccess()) {
                        Object resultPayload = res.getResult();
                        if (resultPayload != null && resultPayload.toString().length() > 0) {
                            results.add(line, resultPayload.toString());
                        }
                    } else {
                        results.add(line, res.getError().getMessage());
                    }
                }
            }
        } while (running);

        return results;
    }

    /**
     * Splits the line on spaces. The first token becomes the command with mode 1, and the
     * remaining tokens become an argument map, in which a repeated key keeps its last value.
     */
    private String parseCommand(String cmdLine) {
        StringTokenizer st = new StringTokenizer(cmdLine, " ");
        ResponseBuilder response = new ResponseBuilder();

        if (st.hasMoreTokens()) {
            response.setCommand(st.nextToken());
            response.setMode(1);

            Map<String, String> keys = new HashMap<String, String>();
            String key = null;
            while (st.hasMoreTokens()) {
                String value = st.nextToken();
                if (value.startsWith("")) {
                    if (key != null) {
                        keys.put(key, "");
                    }
                    key = value.substring(1);
                } else if (key != null) {
                    keys.put(key, value);
                    key = null;
                }
            }
            // A key left without a following value at the end of the line is stored with an empty
            // value.
            if (key != null) {
                keys.put(key, "");
            }

            // Only when no arguments were collected is the text after the first space kept whole
            // under a fixed key. The caller trims the line, so the first space is never at index
            // 0.
            if (keys.size() == 0 && cmdLine.indexOf(" ") > 0) {
                keys.put(lookupStrings[0], cmdLine.substring(cmdLine.indexOf(" ") + 1));
            }

            response.setArguments(keys);
        }

        // For a line with no tokens, the request is serialised with no command set.
        return response.toString();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolName() {
        return lookupStrings[1];
    }
}
