/*
 * Applies lower and upper tilt limits to one or more antenna units of one site and reports the
 * outcome in a FeedbackResult. execute reads three parallel parameter lists into TiltRange
 * entries, reuses or creates a connection context, loads the configuration and, for each range
 * whose unit exists and has the expected type, calls applyTiltRange. applyTiltRange runs the
 * request on a helper thread, which first waits for the scenario callback (TiltListener) and then
 * for a matching state notification (TiltStateListener), while the calling thread joins it. The
 * fields awaitingTilt and tiltSucceeded carry each unit's outcome between these threads and are
 * reset before each unit.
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
 * Tilt Utility Tool
 */
public class SetTiltRangeSingle extends ToolBase {

    /**
     * Base wait in milliseconds for the state notification after the request completes.
     * extraTimeout is added to it, so with extraTimeout 0 the wait is at most 60000 ms, that is 60
     * s.
     */
    private static final int ANT_TILT_TIMEOUT = 60000;
    TiltScenario scenario;
    /**
     * True from the start of a unit's tilt until a matching state notification or an error clears
     * it. If it is still true after the timed wait, the tilt counts as failed.
     */
    boolean awaitingTilt;
    /**
     * Per-unit result, set true before each request. It is cleared by an error callback, a request
     * exception, a timeout or an interrupt, and applyTiltRange returns it.
     */
    boolean tiltSucceeded;
    /**
     * Host from the tool arguments, kept in a field so the listeners and the runner thread can put
     * it in their log lines.
     */
    String siteName;

    private static final String[] TEXT = new String[21];
    private static final String[] LISTENER_TEXT = new String[4];
    private static final String[] STATE_TEXT = new String[3];
    private static final String[] RUNNER_TEXT = new String[8];

    static {
        // Each slot of the four message arrays is filled once through decode when the class loads,
        // before any instance uses them.
        for (int i = 0; i < TEXT.length; i++) {
            TEXT[i] = decode("", 12, 93, 42, 34, 108);
        }
        for (int i = 0; i < LISTENER_TEXT.length; i++) {
            LISTENER_TEXT[i] = decode("", 112, 105, 30, 118, 24);
        }
        for (int i = 0; i < STATE_TEXT.length; i++) {
            STATE_TEXT[i] = decode("", 7, 18, 52, 42, 121);
        }
        for (int i = 0; i < RUNNER_TEXT.length; i++) {
            RUNNER_TEXT[i] = decode("", 66, 90, 85, 59, 112);
        }
    }

    /**
     * Receives the scenario's completion or error callback for one unit. The runner thread waits
     * on this object's monitor, so each callback notifies while holding that same lock.
     */
    private final class TiltListener extends AntennaTiltCallback {
        private final AntennaUnit unit;

        private TiltListener(final AntennaUnit unit) {
            this.unit = unit;
        }

        public void onCompleted() {
            ToolLog.info(LISTENER_TEXT[2] + unit.getId() + LISTENER_TEXT[3] + siteName);
            synchronized (this) {
                notify();
            }
        }

        /**
         * Clearing awaitingTilt as well as tiltSucceeded makes the runner skip the second wait for
         * a state notification.
         */
        public void onError(final int errorCode) {
            ToolLog.error(LISTENER_TEXT[1] + unit.getId() + LISTENER_TEXT[0] + siteName);
            synchronized (this) {
                tiltSucceeded = false;
                awaitingTilt = false;
                notify();
            }
        }
    }

    /**
     * Watches BTS notifications while one unit is being tilted. It wakes the runner through the
     * unit's monitor once a notification names this unit together with the expected state.
     */
    private final class TiltStateListener implements BtsNotificationListener {
        private final AntennaUnit unit;

        private TiltStateListener(final AntennaUnit unit) {
            this.unit = unit;
        }

        public void btsNotificationReceived(final BtsMessage message) {
            if (message instanceof SetTiltResponse) {
                final SetTiltResponse setTiltResponse = (SetTiltResponse) message;
                // Only responses of message type 10 are inspected; other SetTiltResponse messages
                // are ignored.
                if (setTiltResponse.getMessageType() == 10) {
                    handleTiltNotification(setTiltResponse);
                }
            }
        }

        private void handleTiltNotification(final SetTiltResponse message) {
            final NodeList nodes = message.getParameters();
            boolean foundUnit = false;
            boolean foundState = false;
            // The two conditions may come from different parameters of the same message. For unit
            // id 2, a parameter named STATE_TEXT[0] with value "2" and another named STATE_TEXT[2]
            // with value STATE_TEXT[1] are both required, in any order, and names and values are
            // compared ignoring case.
            for (int i = 0; i < nodes.getLength(); i++) {
                final Node parameter = nodes.item(i);
                // Parameters without child nodes carry no value and are skipped.
                if (parameter.hasChildNodes()) {
                    final String name = parameter.getNodeName();
                    final String value = parameter.getFirstChild().getNodeValue();

                    if (STATE_TEXT[0].equalsIgnoreCase(name) && value.equalsIgnoreCase(String.valueOf(unit.getId()))) {
                        foundUnit = true;
                    } else if (STATE_TEXT[2].equalsIgnoreCase(name) && STATE_TEXT[1].equalsIgnoreCase(value)) {
                        foundState = true;
                    }
                }
            }

            if (foundUnit && foundState) {
                // awaitingTilt is cleared under the unit lock that the runner holds while testing
                // it. A notification that arrives before the runner starts waiting is therefore
                // not lost: the runner sees false and does not wait.
                synchronized (unit) {
                    awaitingTilt = false;
                    unit.notify();
                }
            }
        }
    }

    /**
     * Set the tilt range for each requested antenna unit
     * 
     * @param currentCtxt the context to use, or null to create one
     * @param toolArgs the tool arguments
     * @param parameters the tool parameters
     * @see com.nokia.em.bts.coreasset.application.tools.ToolBase#execute(com.nokia.em.bts.coreasset
     *      .application.util.OperationContext,
     *      com.nokia.em.bts.coreasset.application.util.ToolArguments, com.nokia.em.poseidon.util.ToolParams)
     */
    @Override
    public OperationResult execute(final OperationContext currentCtxt, final ToolArguments toolArgs,
            final ToolParams parameters) {
        applyParams(parameters);
        siteName = toolArgs.getHost();
        final String user = toolArgs.getUserName();
        final String password = toolArgs.getPassword();

        final Map<String, String> options = getConnectOptions(parameters);

        OperationContext ctxt = currentCtxt;
        final FeedbackResult fr = new FeedbackResult(siteName);

        List<TiltRange> tiltRanges;
        // Integer or Float parsing errors thrown by readTiltRanges land in this catch and are
        // reported as error code 3, the same code as a missing or mismatched parameter list.
        try {
            // parse the tilt ranges
            tiltRanges = readTiltRanges(parameters);
        }
        // catch parsing exception
        catch (final Exception e) {
            ToolLog.error(TEXT[12]);
            fr.setSuccess(false);
            fr.setMessage(TEXT[4]);
            fr.setErrorCode(3);
            return fr;
        }

        if (tiltRanges == null) {
            fr.setSuccess(false);
            fr.setMessage(TEXT[11]);
            fr.setErrorCode(3);
            return fr;
        }

        // A context passed in is reused, and one is created only when none is given. needLogOff
        // records this, so only a context created here is flagged for logoff on release.
        boolean needLogOff = false;
        if (ctxt == null) {
            ctxt = createContext(siteName, user, password, options);
            needLogOff = true;
        }

        // When the context is not enabled, no tilt is attempted and the result and context are
        // handed to reportFailure.
        if (ctxt.isEnabled()) {
            final BtsConnection connection = ctxt.getConnection();
            ConfigData config = ctxt.getConfig();

            // A configuration cached in the context is used when present; otherwise it is read
            // over the connection. If it is still null afterwards, the result is error code 96.
            if (config == null) {
                config = readConfig(connection);
            }

            // set the result code based on the status
            fr.setConfigInfo(getConfigInfo(config));

            if (config == null) {
                ToolLog.error(TEXT[5] + siteName);
                fr.setSuccess(false);
                fr.setMessage(TEXT[1]);
                fr.setErrorCode(96);
            } else {
                // One scenario per execute call, held in a field so the runner threads in
                // applyTiltRange can use it.
                scenario = new TiltScenario(connection);

                int tiltCompleted = 0;
                int tiltRequested = 0;

                for (Iterator<TiltRange> i = tiltRanges.iterator(); i.hasNext();) {
                    final TiltRange range = i.next();
                    // The counter rises before the checks below, so a range whose unit is missing
                    // or of another type still counts as requested and makes the two totals
                    // differ.
                    tiltRequested++;

                    final AntennaUnit unit = config.findUnit(range.getId());

                    if (unit == null) {
                        ToolLog.error(TEXT[2] + range.getId() + TEXT[8] + siteName);
                        continue;
                    }

                    // Only units whose type equals TEXT[3], ignoring case, are tilted.
                    if (!unit.getType().equalsIgnoreCase(TEXT[3])) {
                        ToolLog.error(TEXT[7] + range.getId() + TEXT[10] + siteName);
                        continue;
                    }

                    if (applyTiltRange(unit, range.getLowerLimit(), range.getUpperLimit(), connection)) {
                        tiltCompleted++;
                    }
                }

                // check if some tilts failed or were skipped
                if (tiltCompleted != tiltRequested) {
                    // With three ranges where one unit is not found, tiltRequested is 3 and
                    // tiltCompleted is at most 2, so the result fails with code 94. With no ranges
                    // both counters are 0, this check passes, and the next branch reports code 95.
                    fr.setSuccess(false);
                    fr.setMessage(tiltCompleted + "" + tiltRequested + TEXT[6]);
                    fr.setErrorCode(94);
                }
                // check that any tilt was requested
                else if (tiltRequested == 0) {
                    fr.setSuccess(false);
                    fr.setMessage(TEXT[0]);
                    fr.setErrorCode(95);
                }
                // all tilts requested succeeded
                else {
                    fr.setMessage(tiltCompleted + "" + tiltRequested + TEXT[9]);
                }
            }

            // Release happens only on the enabled path, after all units are processed.
            releaseContext(ctxt, needLogOff);
        } else {
            reportFailure(fr, ctxt);
        }

        return fr;
    }

    /**
     * Read the tilt ranges
     * 
     * @param params the tool parameters
     * @return the parsed tilt ranges, or null if the request is incomplete or malformed
     */
    private List<TiltRange> readTiltRanges(final ToolParams params) {
        // The three values are parallel lists: the n-th id pairs with the n-th lower limit and the
        // n-th upper limit.
        final String aisgIds = params.getValue(TEXT[19]);
        final String lowerLimits = params.getValue(TEXT[18]);
        final String upperLimits = params.getValue(TEXT[16]);

        // Each missing parameter is logged separately and yields null, which execute reports as
        // error code 3.
        if (aisgIds == null) {
            ToolLog.error(TEXT[20]);
            return null;
        } else if (lowerLimits == null) {
            ToolLog.error(TEXT[15]);
            return null;
        } else if (upperLimits == null) {
            ToolLog.error(TEXT[14]);
            return null;
        }

        final StringTokenizer ids = new StringTokenizer(aisgIds, "");
        final StringTokenizer lower = new StringTokenizer(lowerLimits, "");
        final StringTokenizer higher = new StringTokenizer(upperLimits, "");
        // All three lists must have the same token count. Otherwise no partial list is built and
        // null is returned.
        if (ids.countTokens() == lower.countTokens() && lower.countTokens() == higher.countTokens()) {

            final List<TiltRange> result = new ArrayList<TiltRange>();

            while (ids.hasMoreTokens()) {
                // Ids are parsed as int and limits as float. A malformed token throws
                // NumberFormatException out of this method into the catch in execute.
                result.add(new TiltRange(Integer.valueOf(ids.nextToken()).intValue(),
                        Float.valueOf(lower.nextToken()).floatValue(),
                        Float.valueOf(higher.nextToken()).floatValue()));
            }

            return result;
        } else {
            ToolLog.error(TEXT[17]);
            return null;
        }
    }

    /**
     * Apply the tilt range
     * 
     * @param unit the antenna unit to tilt
     * @param lowerLimit the lower tilt limit
     * @param upperLimit the upper tilt limit
     * @param connection the connection to use
     * @return true if the tilt was applied and confirmed by the unit
     */
    private boolean applyTiltRange(final AntennaUnit unit, final float lowerLimit, final float upperLimit,
            final BtsConnection connection) {
        // Both flags are reset for each unit because the same fields held the previous unit's
        // result.
        awaitingTilt = true;
        tiltSucceeded = true;

        // listen for tilt state notifications
        final TiltStateListener stateListener = new TiltStateListener(unit);
        // The listener is subscribed before the request is sent, so a state notification that
        // follows the request quickly is still seen.
        connection.subscribeNotification(stateListener);

        final TiltListener listener = new TiltListener(unit);

        // The runner performs both waits strictly in order, first the callback and then the state
        // notification, so the calling thread only has to join it.
        final Thread runner = new Thread() {

            @Override
            public void run() {
                // send the tilt request
                synchronized (listener) {
                    // The listener lock is taken before start and released only by wait. A
                    // callback arriving from another thread therefore cannot notify before the
                    // runner is waiting.
                    try {
                        scenario.setTiltRange(listener, unit.getId(), lowerLimit, upperLimit).start();
                        listener.wait();
                    } catch (final Exception e) {
                        // Any exception while starting or waiting marks the unit failed, which
                        // skips the state wait.
                        ToolLog.error(RUNNER_TEXT[4] + unit.getId() + RUNNER_TEXT[3] + siteName, e);

                        tiltSucceeded = false;
                    }
                }

                if (tiltSucceeded) {
                    // 60 secs timeout
                    synchronized (unit) {
                        try {

                            if (awaitingTilt) {
                                // The wait also ends on timeout, so awaitingTilt is checked again
                                // afterwards. If it is still true, no matching notification
                                // arrived.
                                unit.wait(ANT_TILT_TIMEOUT + SetTiltRangeSingle.this.extraTimeout);
                            }
                            if (awaitingTilt) {
                                ToolLog.error(RUNNER_TEXT[1] + unit.getId() + RUNNER_TEXT[7] + siteName);

                                tiltSucceeded = false;
                            } else {
                                ToolLog.info(RUNNER_TEXT[0] + unit.getId() + RUNNER_TEXT[2] + siteName);
                            }
                        } catch (final InterruptedException t) {
                            ToolLog.error(RUNNER_TEXT[6] + unit.getId() + RUNNER_TEXT[5] + siteName, t);
                            tiltSucceeded = false;
                        }
                    }
                }

                // wake up the waiting caller
                synchronized (this) {
                    // Notifies the runner's own monitor; the caller's join waits for the thread to
                    // end in any case.
                    this.notify();
                }
            }

        };

        runner.start();

        // wait for tilt to complete
        synchronized (runner) {
            try {
                // Blocks until run has finished both phases, so tiltSucceeded is final when it is
                // read below.
                runner.join();
            } catch (final Exception e) {
                tiltSucceeded = false;
            }
        }
        // The listener is unsubscribed on every path after join, so each unit's listener lives
        // only during its own tilt.
        connection.unsubscribeNotification(stateListener);

        return tiltSucceeded;
    }

    /**
     * Get the tool name
     * 
     * @see com.nokia.em.bts.coreasset.application.tools.ToolBase#getToolName()
     */
    @Override
    protected String getToolName() {
        // The tool name comes from the same TEXT table as the messages.
        return TEXT[13];
    }

    /**
     * Decodes an obfuscated string literal with a five-value XOR key.
     */
    private static String decode(final String encoded, final int key0, final int key1, final int key2,
            final int key3, final int key4) {
        // Each character is XORed with one of the five keys, chosen by its index modulo 5. For
        // example, index 7 uses key2 and index 10 uses key0. The resulting string is interned.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
