/*
 * Sets the tilt angle of one or more antenna units on a single host from paired unit ids and
 * angles given in tool parameters. execute parses the pairs with readTiltRanges, obtains or
 * creates an operation context, loads the configuration, and checks that each unit exists and has
 * the required type before calling applyTilt. applyTilt runs a worker thread that starts a tilt
 * scenario and waits for the TiltListener callback. The worker then waits on the unit object until
 * TiltStateListener sees a matching finishing notification or a timeout passes. The tiltPending
 * and tiltSucceeded flags are shared by the caller, the worker and both listeners, so tilts on one
 * instance must run one at a time.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.message.SetTiltResponse;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltCallback;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tool launcher for setting tilt angle on single antenna. Overrides execute method from
 * ToolBase.
 */
public class SetTiltSingle extends ToolBase {

    /**
     * Created in execute once configuration is available; the worker in applyTilt reads it, so
     * applyTilt must only run after it is set.
     */
    TiltScenario scenario;

    /**
     * True from the start of applyTilt until a matching finishing notification or an error
     * callback clears it; the worker checks it before and after its timed wait.
     */
    boolean tiltPending;
    /**
     * Starts true for each tilt and is cleared by every failure path: an exception on start, an
     * error callback, a timeout, an interrupt or a failed join.
     */
    boolean tiltSucceeded;
    /**
     * Host name set in execute and used in log messages by the worker and both listeners.
     */
    String sourceName;

    /**
    * Resets the tilt state flags.
    */
    @Override
    protected void reset() {
        tiltPending = false;
        tiltSucceeded = false;
    }

    /**
    * Executes individual operation. Gathers antenna-tilt pairs and calls
    * sequentially SetTilt procedures.
    */
    @Override
    public OperationResult execute(OperationContext ctx, ToolArguments args, ToolParams params) {
        applyParams(params);

        sourceName = args.getHost();
        String user = args.getUserName();
        String password = args.getPassword();
        Map<String, String> options = getConnectOptions(params);

        FeedbackResult result = new FeedbackResult(sourceName);

        List<TiltRange> indexes;
        int tiltedCount = 0;
        int count = 0;

        //read tilt ranges
        try {
            // A non-numeric token makes parsing throw, which is caught here and reported with
            // error code 3.
            indexes = readTiltRanges(params);
        } catch (Exception e) {
            ToolLog.error(strings[9], e);
            result.setSuccess(false);
            result.setMessage(strings[13]);
            result.setErrorCode(3);
            return result;
        }

        //indexes can be null if error occured
        if (indexes == null) {
            // readTiltRanges returns null for a missing parameter or mismatched counts; this gets
            // the same code 3 as a parse exception but a different message.
            result.setSuccess(false);
            result.setMessage(strings[17]);
            result.setErrorCode(3);
            return result;
        }

        //define if we own context
        boolean contextOwner = false;
        if (ctx == null) {

            //read connection data from args and create new context
            ctx = createContext(sourceName, user, password, options);
            // Marks the context as created here; releaseContext receives this flag together with
            // the context.
            contextOwner = true;
        }

        //read config (from context or create new one)
        if (ctx.isEnabled()) {

            BtsConnection connection = ctx.getConnection();

            ConfigData cfg = ctx.getConfig();
            if (cfg == null) {
                // A configuration already held by the context is reused, and it is read over the
                // connection only when the context has none.
                cfg = readConfig(connection);
            }
            // Runs before the null check, so getConfigInfo receives null when no configuration
            // could be read.
            result.setConfigInfo(getConfigInfo(cfg));

            if (cfg == null) {
                ToolLog.error(strings[11] + sourceName);
                result.setSuccess(false);
                result.setMessage(strings[10]);
                result.setErrorCode(96);
            } else {

                //create new TiltScenario
                scenario = new TiltScenario(connection);

                // Pairs are handled in list order, and one failed pair does not stop the rest;
                // count grows for every pair, including unknown or wrongly typed units.
                for (Iterator<TiltRange> it = indexes.iterator(); it.hasNext(); ) {

                    TiltRange tr = it.next();
                    count++;

                    //setting tilt, one after other
                    AntennaUnit unit = cfg.findUnit(tr.getId());
                    if (unit == null) {
                        ToolLog.error(strings[8] + tr.getId() + strings[7] + sourceName);
                    } else if (!unit.getType().equalsIgnoreCase(strings[19])) {
                        // The unit type is compared case-insensitively with a fixed name, and a
                        // unit that does not match is logged and counted as not tilted.
                        ToolLog.error(strings[16] + tr.getId() + strings[15] + sourceName);
                    } else if (applyTilt(unit, tr.getAngle(), connection)) {
                        tiltedCount++;
                    }
                }

                //set result
                if (count != tiltedCount) {
                    // The mismatch test comes first, so an empty list (0 equals 0) reaches the
                    // next branch with code 95. For example, 3 pairs with 2 tilted gives code 94,
                    // and 3 of 3 gives the final branch, which sets no success flag and leaves the
                    // result's default.
                    result.setSuccess(false);
                    result.setMessage(tiltedCount + "" + count + strings[18]);
                    result.setErrorCode(94);
                } else if (count == 0) {
                    ToolLog.error(strings[6]);
                    result.setSuccess(false);
                    result.setMessage(strings[12]);
                    result.setErrorCode(95);
                } else {
                    result.setMessage(tiltedCount + "" + count + strings[14]);
                }
            }

            // Release happens only on the enabled path; a disabled context goes to reportFailure
            // without a release call.
            releaseContext(ctx, contextOwner);
            return result;
        }
        //report result
        reportFailure(result, ctx);

        return result;
    }


    /*
    * Internal method which read indexes and angles from parameter list.
    */
    private List<TiltRange> readTiltRanges(ToolParams values) {
        //getting tilt parameter from tool configuration parameter set
        String indexString = values.getParam(strings[2]);
        String angleString = values.getParam(strings[5]);

        //check if index parameter is missing
        if (indexString == null) {
            ToolLog.error(strings[3]);
            return null;
        }
        //check if angle parameter is missing
        if (angleString == null) {
            ToolLog.error(strings[1]);
            return null;
        }

        StringTokenizer indexes = new StringTokenizer(indexString, "");
        StringTokenizer angles = new StringTokenizer(angleString, "");

        //when missing one parameter from index or antenna, error occur
        if (indexes.countTokens() != angles.countTokens()) {
            // Mismatched token counts are rejected before any value is parsed, so no partial list
            // is returned.
            ToolLog.error(strings[4]);
            return null;

        } else {
            List<TiltRange> list = new ArrayList<TiltRange>();

            while (indexes.hasMoreTokens()) {

                // Ids are parsed as int and angles as float, paired by position: the nth id token
                // goes with the nth angle token.
                list.add(new TiltRange(Integer.valueOf(indexes.nextToken()).intValue(),
                        Float.valueOf(angles.nextToken()).floatValue()));
            }
            return list;
        }
    }

    /*
    * Method sets tilt angle for specified antenna unit and waits for notification.
    * Method is not thread safe.
    */
    private boolean applyTilt(final AntennaUnit unit, final float angle, BtsConnection connection) {
        // Both flags are set before subscribing, so a finishing notification that arrives early
        // clears tiltPending and the worker then skips its wait instead of missing the wakeup.
        tiltPending = true;
        tiltSucceeded = true;
        TiltStateListener stateListener = new TiltStateListener(unit);
        // Subscribed before the tilt starts so that the finishing notification cannot be missed;
        // unsubscribed after the join on every path.
        connection.subscribeNotification(stateListener);

        final TiltListener listener = new TiltListener(unit);
        Thread worker = new Thread() {
            public void run() {
                // start the tilt and wait for the callback to answer
                synchronized (listener) {
                    try {
                        // The tilt starts while this thread holds the listener's monitor, so the
                        // callback's notify cannot run until wait releases it. The wait has no
                        // timeout, so the worker blocks until a callback arrives.
                        scenario.startTilt(listener, unit.getId(), 0, angle).start();
                        // onError clears tiltSucceeded, which makes the worker skip the second
                        // wait.
                        listener.wait();
                    } catch (Exception e) {
                        ToolLog.error(workerStrings[7] + unit.getId() + workerStrings[2] + sourceName, e);
                        tiltSucceeded = false;
                    }
                }
                if (tiltSucceeded) {
                    // wait for the finishing notification of the unit, at most the timeout plus one minute
                    synchronized (unit) {
                        try {
                            if (tiltPending) {
                                // Waits 60000 ms plus extraTimeout; with an extraTimeout of 30000
                                // the limit is 90 seconds.
                                unit.wait(60000 + extraTimeout);
                            }
                            // Checked again after waking, so a timeout or a wakeup without
                            // notification still counts as failure.
                            if (tiltPending) {
                                ToolLog.error(workerStrings[5] + unit.getId() + workerStrings[0] + sourceName);
                                tiltSucceeded = false;
                            } else {
                                ToolLog.info(workerStrings[4] + unit.getId() + workerStrings[6] + sourceName);
                            }
                        } catch (InterruptedException e) {
                            ToolLog.error(workerStrings[3] + unit.getId() + workerStrings[1] + sourceName, e);
                            tiltSucceeded = false;
                        }
                    }
                }
                synchronized (this) {
                    notify();
                }
            }
        };
        worker.start();

        try {
            // The caller blocks until the worker ends, which makes applyTilt synchronous; an
            // interrupted join counts as failure.
            worker.join();
        } catch (Exception e) {
            tiltSucceeded = false;
        }
        connection.unsubscribeNotification(stateListener);

        return tiltSucceeded;
    }

    /**
     * Scenario callback for one unit: onCompleted only wakes the worker and leaves the flags as
     * they are, while onError also clears both flags.
     */
    private final class TiltListener extends AntennaTiltCallback {

        private final AntennaUnit unit;

        private TiltListener(AntennaUnit unit) {
            this.unit = unit;
        }

        public void onCompleted() {
            ToolLog.info(listenerStrings[3] + unit.getId() + listenerStrings[2] + sourceName);
            synchronized (this) {
                notify();
            }
        }

        public void onError(int reason) {
            ToolLog.error(listenerStrings[1] + unit.getId() + listenerStrings[0] + sourceName);
            synchronized (this) {
                tiltSucceeded = false;
                // Clearing tiltPending here as well keeps the flag from staying set after a failed
                // start.
                tiltPending = false;
                notify();
            }
        }
    }

    /**
     * Watches connection notifications and signals the worker when one reports that this unit's
     * tilt has finished.
     */
    private final class TiltStateListener implements BtsNotificationListener {

        private final AntennaUnit unit;

        private TiltStateListener(AntennaUnit unit) {
            this.unit = unit;
        }

        public void btsNotificationReceived(BtsMessage message) {
            if (message instanceof SetTiltResponse) {
                SetTiltResponse stResponse = (SetTiltResponse) message;
                // Only SetTiltResponse messages whose message type equals 10 are examined.
                if (stResponse.getMessageType() == 10) {
                    handleNotification(stResponse);
                }
            }
        }

        private void handleNotification(SetTiltResponse response) {
            NodeList nodeList = response.getParameters();
            boolean matchedUnit = false;
            boolean finished = false;
            // Nodes without children are skipped. One parameter must carry this unit's id and
            // another the finishing value, in either order, before the worker is released.
            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                if (node.hasChildNodes()) {
                    String nodeName = node.getNodeName();
                    String value = node.getFirstChild().getNodeValue();
                    // The unit id is compared as decimal text, case-insensitively.
                    if (stateListenerStrings[1].equalsIgnoreCase(nodeName) && value.equalsIgnoreCase(String.valueOf(unit.getId()))) {
                        matchedUnit = true;
                    } else if (stateListenerStrings[2].equalsIgnoreCase(nodeName) && stateListenerStrings[0].equalsIgnoreCase(value)) {
                        finished = true;
                    }
                }
            }

            if (matchedUnit && finished) {
                // Done under the unit's monitor so that it cannot fall between the worker's
                // pending check and its wait.
                synchronized (unit) {
                    tiltPending = false;
                    unit.notify();
                }
            }
        }
    }

    private static final String[] strings;
    private static final String[] listenerStrings;
    private static final String[] stateListenerStrings;
    private static final String[] workerStrings;

    @Override
    protected String getToolName() {
        // The tool name is the first entry of the decoded table.
        return strings[0];
    }

    static {
        // Each table is decoded once at class load, and each table uses its own five key values.
        strings = decodeAll(new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        }, 112, 117, 77, 63, 102);
        listenerStrings = decodeAll(new String[] {
                "", "", "", ""
        }, 96, 75, 41, 110, 54);
        stateListenerStrings = decodeAll(new String[] {
                "", "", ""
        }, 47, 48, 32, 22, 101);
        workerStrings = decodeAll(new String[] {
                "", "", "", "", "", "", "", ""
        }, 85, 36, 20, 63, 32);
    }

    /*
    * XOR-decodes obfuscated string constants with a rolling five-value key.
    */
    private static String[] decodeAll(String[] encoded, int k0, int k1, int k2, int k3, int k4) {
        // Each character is XORed with a key chosen by its position mod 5: positions 0 and 5 use
        // k0, and position 7 uses k2. The output keeps the input length and is interned.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = k0;
                        break;

                    case 1:
                        key = k1;
                        break;

                    case 2:
                        key = k2;
                        break;

                    case 3:
                        key = k3;
                        break;

                    default:
                        key = k4;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }
}
