/*
 * Resets one base station over a BTS connection, either by sending scenario messages directly and
 * checking their replies or by running a TiltScenario and waiting for listener callbacks. execute
 * reads its flags from the tool parameters, opens its own context when none is passed in, loads
 * the configuration, and then takes one of the two paths, recording failures on one
 * OperationResult. When a reconnect wait is requested and the scenario ends through onDone, it
 * also waits for the station's connection status, pauses, and opens a fresh context whose
 * connection is handed to the caller's context. The awaitingCallback and awaitReconnect fields are
 * per-instance state that listener threads change while execute blocks on their monitors.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoListener;
import com.nokia.em.bts.rp.master.connection.ConnectionStatus;
import com.nokia.em.bts.rp.master.message.BtsAckMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.Map;

public class ResetSingle extends ToolBase {
    /**
     * Set while execute waits and cleared by whichever callback ends the wait; after the wait, a
     * value still true means the wait ran out. It is reused for the second wait on the connection
     * status.
     */
    boolean awaitingCallback = true;
    /**
     * Host taken from the arguments; used in every log line and to match connection status events
     * to this station.
     */
    String targetName;
    /**
     * Requested by a parameter, then cleared by the listener on event 53, on failure and on error,
     * so only a run that ends through onDone goes on to wait for the reconnect.
     */
    boolean awaitReconnect = false;
    // Parameter names and log messages are stored encoded and decoded once at class load.
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Log prefixes used only inside the scenario listener callbacks.
     */
    private static final String[] LISTENER_STRINGS = {
        decodeListenerString(""), decodeListenerString(""), decodeListenerString(""), decodeListenerString("")
    };

    /**
     * XORs each character with one of five keys picked by its position modulo 5, so the key cycle
     * repeats every five characters, and interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Same position-cycled XOR as decode but with its own five keys; it is applied only to the
     * listener strings.
     */
    private static String decodeListenerString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected void reset() {
        // Only the wait flag is restored here; awaitReconnect is read again from the parameters on
        // every execute call.
        awaitingCallback = true;
    }
    @Override
    public OperationResult execute(OperationContext context, ToolArguments arguments, ToolParams params)
    {
        // The original argument is kept because context is replaced when null and again after a
        // reconnect, and a caller-supplied context must receive the new connection.
        OperationContext callerContext = context;
        applyParams(params);
        targetName = arguments.getHost();
        String user = arguments.getUserName();
        String password = arguments.getPassword();
        Map<String, String> options = getConnectOptions(params);
        boolean ack = params.getBoolean(STRINGS[17]);
        boolean scenarioMode = params.getBoolean(STRINGS[8]);
        boolean notifyOnly = params.getBoolean(STRINGS[2]);
        boolean kill;
        awaitReconnect = params.getBoolean(STRINGS[9]);
        // Kill mode is on if its boolean parameter is set or if a string parameter equals a stored
        // value, ignoring case.
        kill = params.getBoolean(STRINGS[12]) || STRINGS[15].equalsIgnoreCase(params.getString(STRINGS[1]));
        // Tracks whether this call created the context, so releaseContext only closes what this
        // call opened.
        boolean contextOwned = false;
        if (context == null) {
            context = createContext(targetName, user, password, options);
            contextOwned = true;
        }
        OperationResult result = new OperationResult();
        if (context.isEnabled()) {
            BtsConnection connection = context.getConnection();
            ConfigData config = context.getConfig();
            if (config == null) {
				// The configuration is read from the station when the context does not carry one.
				config = readConfig(connection); 
            }
            result.setConfigInfo(getConfigInfo(config));
            result.setMessage(context.getMessage());
            // Config info and message are set before this check, so even the error result carries
            // them.
            if (config == null) {
                ToolLog.error(STRINGS[22] + targetName);
                result.setSuccess(false);
                result.setErrorCode(70);
                releaseContext(context, contextOwned);
                return result;
            }
            
            // The direct message path is used only when ack is requested without scenario mode;
            // every other combination runs a TiltScenario.
            if (ack && !scenarioMode) {
                try {
                    // Two messages are sent in order, the ack-first one and then the reset; the
                    // second is sent only if the first succeeded.
                    int btsId = config.getBtsId();
					if (sendAndCheck(true, connection, btsId)) {
					    // After the ack-first message the reset itself is sent.
					    ToolLog.info(STRINGS[11] + targetName);
					    if (sendAndCheck(false, connection, btsId)) {
					    	ToolLog.info(STRINGS[20] + targetName);
					    } else {
					        ToolLog.error(STRINGS[4] + targetName);
					        result.setSuccess(false);
					        result.setErrorCode(69);
					    }
					} else {
					    ToolLog.error(STRINGS[18] + targetName);
					    result.setSuccess(false);
					    result.setErrorCode(69);
					}
				} catch (Exception e1) {
					ToolLog.error(STRINGS[23] + targetName);
					result.setSuccess(false);
					result.setErrorCode(69);
				}
            } else {
                // Every terminal callback clears awaitingCallback and notifies inside the
                // listener's own monitor, which is the object execute waits on.
                ScenarioListener listener = new ScenarioListener() {
                    public void onEvent(int event) {
                        if (event == 53) {
                            ToolLog.info(LISTENER_STRINGS[0] + targetName);
                            awaitReconnect = false;
                            synchronized (this) {
                                awaitingCallback = false;
                                this.notify();
                            }
                        }
                    }
                    public void onDone() {
                        ToolLog.info(LISTENER_STRINGS[3] + targetName);
                        synchronized (this) {
                            awaitingCallback = false;
                            this.notify();
                        }
                    }
                    public void onFailure(int error) {
                        ToolLog.error(LISTENER_STRINGS[1] + targetName);
                        // The result is captured by the anonymous class, so failures reported on
                        // the listener thread appear in the result execute returns.
                        result.setSuccess(false);
                        result.setErrorCode(69);
                        awaitReconnect = false;
                        synchronized (this) {
                            awaitingCallback = false;
                            this.notify();
                        }
                    }
                    public void onError(int error) {
                        ToolLog.error(LISTENER_STRINGS[2] + targetName);
                        result.setSuccess(false);
                        result.setErrorCode(69);
                        awaitReconnect = false;
                        synchronized (this) {
                            awaitingCallback = false;
                            this.notify();
                        }
                    }
                };
                // The monitor is taken before the scenario starts, so a callback that fires at
                // once blocks until wait releases the monitor and its notify cannot be lost.
                synchronized (listener) {
                    try {
                        if (scenarioMode) {
                            // In notify-only mode an ack-first message is sent before the
                            // scenario; a false reply is logged and recorded but the scenario
                            // still starts, and only an exception ends the run here.
                            if (notifyOnly) {
                                try {
								    if (sendAndCheck(true, connection, config.getBtsId())) {
									    ToolLog.info(STRINGS[10] + targetName);
								    } else {
								        ToolLog.error(STRINGS[3] + targetName);
								        result.setSuccess(false);
								        result.setErrorCode(69);
								    }
							    } catch (Exception e) {
								    ToolLog.error(STRINGS[14] + targetName);
								    result.setSuccess(false);
								    result.setErrorCode(69);
								    releaseContext(context, contextOwned);
								    return result;
							    }
                            }
                            new TiltScenario(connection).createAckReset(listener, kill).start();
                        } else {
                            new TiltScenario(connection).createReset(listener, kill).start();
                        }
                        // Uses the inherited timeout; a spurious wakeup also ends the wait and
                        // would count as a timeout below.
                        listener.wait(timeout);
                        if (awaitingCallback) {
                            ToolLog.error(STRINGS[6] + targetName);
                            result.setSuccess(false);
                            result.setErrorCode(8);
                        }
                    } catch (Exception e) {
                        ToolLog.error(STRINGS[23] + targetName);
                        result.setSuccess(false);
                        result.setErrorCode(69);
                    }
                }
                // Reached only when a callback ended the wait and none of the callbacks that clear
                // awaitReconnect fired, which means onDone.
                if (!awaitingCallback && awaitReconnect) {
                    // Wait for the base station to reconnect
                    ConnectionInfoListener connectionListener = new ConnectionInfoListener() {
                        @Override
                        public void onConnectionStatus(String uniId, int status, String message) {
                            // Only a software-version status for this station's host counts as
                            // reconnected; other statuses and other hosts are ignored.
                            if (uniId.equals(targetName) && status == ConnectionStatus.CS_BTS_SW_VERSION) {
                                synchronized (this) {
                                    awaitingCallback = false;
                                    this.notify();
                                }                            
                            }
                        }
                    };
                    context.getConnection().addConnectionInfoListener(connectionListener);
                    // Set again before the wait so it can tell whether the status arrived within
                    // the wait.
                    awaitingCallback = true;
                    ToolLog.info(STRINGS[16] + targetName);
                    synchronized (connectionListener) {
                        try {
                            // Waits up to 300000 ms, five minutes; an interrupt is swallowed and
                            // treated like a timeout.
                            connectionListener.wait(300000L);
                        } catch (Exception e) {
                        }
                    }
                    // The listener is removed whether or not the status arrived.
                    context.getConnection().removeConnectionInfoListener(connectionListener);
                    if (!awaitingCallback) {
                        ToolLog.info(STRINGS[5] + targetName);
                        ToolLog.info(STRINGS[21] + targetName + STRINGS[0]);
                        try {
                          // A fixed 180000 ms, three minutes, pause before the new connection is
                          // opened.
                          Thread.sleep(180000);
                        } catch (Exception e) {}
                        // the link being replaced is closed first
                        releaseContext(context, true);
                        // The do-while makes one attempt and then up to four retries, five in
                        // total: failedAttempts goes 0 to 4 and the fifth check 4 < 4 stops the
                        // loop.
                        int failedAttempts = 0;
                        do {
                            context = createContext(targetName, user, password, options);
                        } while (!context.isEnabled() && failedAttempts++ < 4);
                        if (context.isEnabled()) {
                            ToolLog.info(STRINGS[13] + targetName);
                        } else {
                            ToolLog.info(STRINGS[7] + targetName);
                        }
                        // The caller keeps using its own context object, so only its connection is
                        // swapped for the new one.
                        if (callerContext != null) {
                            callerContext.setConnection(context.getConnection());
                        }
                    } else {
                        ToolLog.error(STRINGS[19] + targetName);
                        result.setSuccess(false);
                        result.setErrorCode(8);
                    }
                }
            }
            releaseContext(context, contextOwned);
            return result;
        }
        // Reached when the context is not enabled, whether it was passed in or created here.
        reportFailure(result, context);
        return result;
    }

	/**
	 * Sends one scenario message, with sub-type 12 for the ack-first message and 13 otherwise, and
	 * expects an accepting ack followed by a result. It returns true for a result equal to
	 * RESULT_OK or for a null second reply. It returns false for a rejected ack, a first reply
	 * that is not an ack, any other result, or any other message type.
	 */
	private boolean sendAndCheck(boolean ackFirst, BtsConnection connection, int btsId) { 
		int scenarioId = connection.createScenario();
	    connection.sendToBTS(new ScenarioMessage(scenarioId, btsId, 7, ackFirst ? 12 : 13));
	    // Both receives use the same scenario id and the inherited timeout.
	    BtsMessage message = connection.receiveFromBTS(scenarioId, timeout);
	    if (message instanceof BtsAckMessage) {
	        if (((BtsAckMessage)message).isAccepted()) {
	            message = connection.receiveFromBTS(scenarioId, timeout);
	            // The scenario is deleted before the second reply is examined, so each of the
	            // returns below has already cleaned up.
	            connection.deleteScenario(scenarioId);
	            if (message instanceof ResultMessage) {
	                if (((ResultMessage)message).getResult() == ScenarioFactory.RESULT_OK) {
	                    return true;
	                } else {
	                    return false;
	                }
	            } else if (message == null) {
	                return true;
	            }
	        } else {
	            connection.deleteScenario(scenarioId);
	            return false;
	        }
	    } else {
	        connection.deleteScenario(scenarioId);
	        return false;
	    }
	    connection.deleteScenario(scenarioId);
	    return false;
	}

    @Override
    protected String getToolName() {
        // The tool name comes from the same decoded string table as the parameter names.
        return STRINGS[24];
    }
  }
