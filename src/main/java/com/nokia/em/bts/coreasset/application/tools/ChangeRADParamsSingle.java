/*
 * Reads flags and a list of range entries, then runs one TiltScenario per target address over the
 * context's connection, waiting for each to answer before starting the next. execute parses the
 * flags into mode and the entries into a map from address to low/high pairs, and rejects bad input
 * with an error code before any connection is made. runOperation supplies or creates the
 * OperationContext, and runScenarios drives the scenarios. Their results arrive through a
 * ScenarioListener that records them on a RADParamResults and wakes the waiting thread. The fields
 * currentAddress and answered are shared between the calling thread and that listener.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ChangeRADParamsSingle
        extends ToolBase {
    /**
     * Set by parseFlags: 2 when no flag is given, otherwise 1, 3 or 4 from the one flag present; 1
     * is the single-change mode tested by isSingleChange.
     */
    private int mode;
    /**
     * Maps each address to its low-to-high pairs; parseEntries rebuilds it on every call, so it is
     * non-null by the time runScenarios iterates it.
     */
    private Map<String, Map<Long, Long>> entries;
    /**
     * Address of the scenario now running; the listener and getTarget read it when logging and
     * recording, so it is assigned before each scenario starts.
     */
    String currentAddress;
    // whether the scenario of the current address has answered
    boolean answered;

    @Override
    public OperationResult execute(OperationContext context, ToolArguments args, ToolParams params)
    {
        applyParams(params);
        RADParamResults result = new RADParamResults();

        parseFlags(params, result);

        // Flag errors stop here, before entries are parsed or any connection is opened.
        if (result.getErrorCode() != 0) {
            return result;
        }

        parseEntries(params.getValue(STRINGS[15]), result);

        if (result.getErrorCode() != 0) {
            return result;
        }

        // Only non-single modes require entries; mode 1 with an empty map goes on to the one
        // unaddressed scenario in runScenarios.
        if ((!isSingleChange()) && (entries.size() == 0)) {
            ToolLog.error(STRINGS[14]);
            result.setErrorCode(3);
            return result;
        }

        return runOperation(context, args, params, result);
    }

    protected OperationResult runOperation(OperationContext context, ToolArguments args, ToolParams params, OperationResult result)
    {
        boolean isLocalContext = false;
        OperationContext opContext = context;
        // With no caller context, one is built from the host, credentials and connect options, and
        // isLocalContext tells releaseContext that this method created it.
        if (opContext == null) {
            opContext = createContext(args.getHost(), args.getUserName(), args.getPassword(), getConnectOptions(params));
            isLocalContext = true;
        }

        if (opContext.isEnabled()) {
            runScenarios(opContext, args, params, result);
            releaseContext(opContext, isLocalContext);
        }
        else {
            // A disabled context skips the scenarios, and its failure is recorded on the same
            // result object.
            reportFailure(result, opContext);
        }
        return result;
    }

    protected OperationResult runScenarios(final OperationContext context, ToolArguments args, ToolParams p, OperationResult r)
    {
        RADParamResults result = (RADParamResults)r;

        // Config data comes from the context when present, otherwise it is read over the
        // connection, and it is stored on the result before any scenario runs.
        ConfigData configData = context.getConfig();
        if (configData == null) {
            configData = readConfig(context.getConnection());
        }

        result.setConfigInfo(getConfigInfo(configData));
        result.setMessage(context.getMessage());

        String address = args.getHost();

        // Maps each response code to a logged message and a per-address outcome: NO_ANSWER sets
        // error code 8, INVALID_VALUE and UNKNOWN_TARGET set 65, and anything else counts as
        // success. A later success does not reset an error code set by an earlier address.
        ScenarioListener rsl = new ScenarioListener() {
            public void onResponse(int rc) {
                switch (rc)
                {
                    case ScenarioFactory.NO_ANSWER:
                        ToolLog.error(getTarget() + RESPONSE_STRINGS[1] + address);
                        result.addResult(currentAddress, false);
                        result.setErrorCode(8);
                        break;
                    case ScenarioFactory.INVALID_VALUE:
                        ToolLog.error(getTarget() + RESPONSE_STRINGS[2] + address);
                        result.addResult(currentAddress, false);
                        result.setErrorCode(65);
                        break;
                    case ScenarioFactory.UNKNOWN_TARGET:
                        ToolLog.error(getTarget() + RESPONSE_STRINGS[3] + address);
                        result.addResult(currentAddress, false);
                        result.setErrorCode(65);
                        break;
                    default:
                        ToolLog.info(getTarget() + RESPONSE_STRINGS[0] + address);
                        result.addResult(currentAddress, true);
                }

                // Wakes the thread waiting for this scenario's response
                synchronized (this) {
                    // this is rsl, the same monitor runScenarios waits on, so this block runs only
                    // after that thread has released it inside wait.
                    answered = true;
                    notify();
                }
            }
        };
        // Given the check in execute, the else branch is reached only in mode 1 with no entries.
        if ((!isSingleChange()) || (entries.size() != 0)) {
            for (Iterator<String> it = entries.keySet().iterator(); it.hasNext(); ) {
                this.currentAddress = it.next();

                // The scenario starts while this thread holds rsl's monitor, so its callback
                // cannot set answered and notify before wait is called; the while loop also
                // absorbs spurious wakeups.
                synchronized (rsl) {
                    answered = false;
                    new TiltScenario(context.getConnection()).prepareChange(rsl, currentAddress, mode, entries.get(currentAddress)).start();

                    try {
                        // the scenario answers NO_ANSWER itself when the BTS does not answer in time
                        while (!answered) {
                            rsl.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        else {
            // A fixed label from STRINGS is recorded as the address for the single result.
            this.currentAddress = STRINGS[13];

            synchronized (rsl) {
                answered = false;
                new TiltScenario(context.getConnection()).prepare(rsl, "").start();

                try {
                    while (!answered) {
                        rsl.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        return result;
    }
        
    /**
     * Log prefix: a fixed label in single-change mode, otherwise a label followed by the current
     * address.
     */
    final String getTarget()
    {
        if (isSingleChange()) {
            return STRINGS[12];
        }
        return STRINGS[11] + this.currentAddress;
    }

    private boolean isSingleChange()
    {
        return this.mode == 1;
    }

    private void parseFlags(ToolParams params, OperationResult result)
    {
        Map<String, Integer> flags = new HashMap<String, Integer>();
        if (params.hasFlag(STRINGS[9])) {
            flags.put(STRINGS[3], Integer.valueOf(1));
        }
        if (params.hasFlag(STRINGS[6])) {
            flags.put(STRINGS[5], Integer.valueOf(3));
        }
        if (params.hasFlag(STRINGS[4])) {
            flags.put(STRINGS[8], Integer.valueOf(4));
        }
        // Exactly one flag picks its mode value, for example only the flag tested first gives 1.
        // Two or more flags are rejected.
        if (flags.size() == 0) {
            this.mode = 2;
        } else if (flags.size() == 1) {
            this.mode = flags.values().iterator().next().intValue();
        } else {
            ToolLog.error(STRINGS[7]);

            // mode keeps its previous value here, but execute returns on this code before mode is
            // used.
            result.setErrorCode(64);
        }
    }

    /**
     * Parsing continues after a bad entry, so every malformed entry is logged, and each one sets
     * error code 64.
     */
    private void parseEntries(String allEntries, OperationResult result) {
        this.entries = new HashMap<String, Map<Long, Long>>();
        if (allEntries != null) {
            StringTokenizer tok = new StringTokenizer(allEntries, "");
            while (tok.hasMoreTokens()) {
                String singleEntry = tok.nextToken();
                String[] splitEntry = singleEntry.split("");

                // Two parts give low, high defaulting to ZERO, and address; three give low, high
                // and address. For example the parts 5, 7, A store entries {A: {5: 7}}.
                if (splitEntry.length == 2)
                    try {
                        addEntry(Long.valueOf(splitEntry[0]), 
                                ZERO, 
                                splitEntry[1]);
                    } catch (NumberFormatException e) {
                        ToolLog.error(STRINGS[2]);

                        result.setErrorCode(64);
                    }
                else if (splitEntry.length == 3)
                    try {
                        addEntry(Long.valueOf(splitEntry[0]), 
                                Long.valueOf(splitEntry[1]), 
                                splitEntry[2]);
                    } catch (NumberFormatException e) {
                        ToolLog.error(STRINGS[1]);

                        result.setErrorCode(64);
                    }
                else {
                    ToolLog.error(STRINGS[0]);

                    result.setErrorCode(64);
                }
            }
        }
    }

    /**
     * Groups pairs by address, creating the inner map on first use.
     */
    private void addEntry(Long low, Long high, String addr)
    {
        Map<Long, Long> data = this.entries.get(addr);
        if (data == null) {
            data = new HashMap<Long, Long>();
            this.entries.put(addr, data);
        }
        // A repeated low value for the same address overwrites the earlier high.
        data.put(low, high);
    }

    @Override
    protected String getToolName()
    {
        return STRINGS[10];
    }

    private static final Long ZERO = Long.valueOf(0L);

    private static final String[] STRINGS = new String[] {
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    private static final String[] RESPONSE_STRINGS = new String[] {
        decodeResponse(""), decodeResponse(""), decodeResponse(""), decodeResponse("")
    };

    // Strings are stored XOR-masked with a repeating five-value sequence
    private static String decode(String masked)
    {
        // Position i uses the mask for i mod 5, so index 7 uses the third value; because XOR is
        // its own inverse, applying the same sequence twice restores the input.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    // Same masking as decode, with the sequence used for the response messages
    private static String decodeResponse(String masked)
    {
        // Works like decode, with a different five-value mask sequence.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 82;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
