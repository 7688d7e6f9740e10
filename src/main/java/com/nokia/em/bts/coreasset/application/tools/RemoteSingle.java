/*
 * Runs a TCP command server that serves one client connection at a time and carries out each
 * command against one shared OperationContext session. execute opens a ServerSocket on the
 * configured port and loops on accept. Each connection is read line by line: a plain line goes
 * straight to handleCommand, while a line matching the request prefixes switches to request mode,
 * where a body of the announced length is read and answered with header lines. handleCommand
 * parses the text with ResponseBuilder and dispatches either to a built-in command or to a named
 * tool. Most commands restart an idle Timer whose TimeoutTask disconnects the session after
 * timeoutMinutes. The running and keepReading flags end the accept loop and the read loop
 * respectively.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ReportFormatter;
import com.nokia.em.bts.coreasset.application.util.ResponseBuilder;
import com.nokia.em.bts.coreasset.application.util.StatusResult;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolParams;
import com.nokia.em.poseidon.util.file.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class RemoteSingle extends ToolBase {

    /**
     * Fires on the Timer's own thread once the idle period passes. It reads session and
     * timeoutMinutes as they are at that moment, and it disconnects and logs only when a
     * connection object exists.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {

            if (session.getConnection() != null) {
                session.getConnection().disconnect();

                ToolLog.info(TIMEOUT_TEXTS[1] + timeoutMinutes + TIMEOUT_TEXTS[0] + session.getMessage());
            }
        }
    }

    public static final String REMOTE_TEXT_FIRST;
    public static final String REMOTE_TEXT_SECOND;
    public static final String REMOTE_TEXT_THIRD;
    public static final String REMOTE_TEXT_FOURTH;
    public static final String REMOTE_TEXT_FIFTH;
    public static final String REMOTE_TEXT_SIXTH;
    public static final String REMOTE_TEXT_SEVENTH;
    private static final Object TIMEOUT_KEY;
    private static final String[] TEXTS;
    /**
     * Decoded with a separate mask routine. Index 1 is the log prefix and index 0 sits between the
     * minute count and the session message.
     */
    private static final String[] TIMEOUT_TEXTS = { decodeTimeoutText(""), decodeTimeoutText("") };

    static {
        REMOTE_TEXT_FIFTH = decode("");
        REMOTE_TEXT_SEVENTH = decode("");
        REMOTE_TEXT_SIXTH = decode("");
        REMOTE_TEXT_SECOND = decode("");
        REMOTE_TEXT_THIRD = decode("");
        REMOTE_TEXT_FOURTH = decode("");
        REMOTE_TEXT_FIRST = decode("");

        // Seven rows of eleven give 77 entries. Each is decoded in place order, so TEXTS[i] always
        // corresponds to encoded[i], and the class uses indices 0 to 76.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "" };
        String[] texts = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            texts[index] = decode(encoded[index]);
        }
        TEXTS = texts;

        TIMEOUT_KEY = decode("");
    }

    /**
     * Cleared by stop or by an unexpected exception; while true, the accept loop in execute keeps
     * taking new connections.
     */
    private boolean running = true;
    /**
     * Cleared by finishSession or stop, which ends the read loop for the current connection.
     */
    private boolean keepReading = true;
    /**
     * A java.util.Timer cannot schedule again after cancel, so resetTimeout always replaces it
     * with a new instance.
     */
    private Timer timeoutTimer = new Timer();
    private int timeoutMinutes = 60;
    /**
     * Shared by every command and by TimeoutTask, and kept across client connections; connectTo
     * replaces it with a new context.
     */
    private OperationContext session = new OperationContext();

    /**
     * Set at each accept and used to compute how long a client stayed connected, both in
     * finishSession and in the exception handlers.
     */
    private long startTime;

    /**
     * Restores the flags, a fresh timer and the 60 minute default so the instance can run execute
     * again; the session field is left as it is.
     */
    @Override
    protected void reset() {

        running = true;
        keepReading = true;
        timeoutTimer = new Timer();
        timeoutMinutes = 60;
    }

    @Override
    public OperationResult execute(OperationContext session, ToolArguments arguments, ToolParams params) {

        applyParams(params);
        RemoteResults results = new RemoteResults();

        // A positive value replaces the 60 minute default. Zero or a negative value fails with
        // code 3 before any socket is opened, and a non-numeric value is not caught here.
        if (params.getParameter(TEXTS[76]) != null) {
            int timeout = Integer.valueOf(params.getParameter(TEXTS[62]));
            if (timeout > 0) {
                timeoutMinutes = timeout;
            } else {
                ToolLog.error(TEXTS[65]);
                results.setErrorCode(3);
                results.setSuccess(false);
                return results;
            }
        }

        int portNbr;
        // Any parse failure, including a missing port parameter, gives code 3.
        try {
            portNbr = Integer.valueOf(params.getParameter(TEXTS[74]));
        } catch (Exception e) {
            ToolLog.error(TEXTS[54]);
            results.setSuccess(false);
            results.setErrorCode(3);
            return results;
        }

        ServerSocket serverSocket = null;

        // A bind failure, such as the port already being in use, gives code 72.
        try {
            serverSocket = new ServerSocket(portNbr);
        } catch (Exception e) {
            ToolLog.error(TEXTS[61] + portNbr, e);
            results.setSuccess(false);
            results.setErrorCode(72);
            return results;
        }

        ToolLog.info(TEXTS[59] + portNbr);

        // Each connection is served to the end before the next accept, and the loop repeats until
        // running is false.
        do {
            Socket connectionSocket = null;
            String clientAddress = null;
            // Tracks how the connection ended, so that a failure while closing it in finally is
            // logged under the matching message.
            String closeErrorMessage = TEXTS[70];

            try {
                connectionSocket = serverSocket.accept();
                clientAddress = connectionSocket.getInetAddress().getHostAddress();

                ToolLog.info(TEXTS[75] + clientAddress);

                startTime = System.currentTimeMillis();

                DataOutputStream outToClient = new DataOutputStream(connectionSocket.getOutputStream());
                BufferedReader inFromClient = new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));

                String lineInput;
                String requestString;

                // Both are reset for every connection, so each client starts in plain command
                // mode.
                int contentLength = 0;
                boolean isRequest = false;
                keepReading = true;

                // Single command lines are answered at once; in request mode the announced
                // body length is collected and the body is handled after the blank line.
                do {
                    // readLine returns null at end of stream, which goes to the last else branch
                    // and ends the session.
                    lineInput = inFromClient.readLine();
                    if (lineInput != null) {
                        if (lineInput.length() > 0) {
                            String lineInputCheck = lineInput.toLowerCase();
                            // In command mode, a non-empty line that matches neither request
                            // prefix counts as one whole command and gets one newline-terminated
                            // reply; the loop then waits for the next line.
                            if (!isRequest && !lineInputCheck.startsWith(TEXTS[69])
                                    && !lineInputCheck.startsWith(TEXTS[73])) {
                                requestString = handleCommand(lineInput);
                                outToClient.writeBytes(requestString + "\n");
                                continue;
                            }
                            // Once a request prefix is seen, every later non-blank line is taken
                            // as a header and skipped. Only the length header sets contentLength,
                            // from its second token after trimming, so a value of " 42" gives 42.
                            isRequest = true;
                            if (lineInputCheck.startsWith(TEXTS[63])) {
                                StringTokenizer tokenizer = new StringTokenizer(lineInput, "");
                                tokenizer.nextToken();
                                contentLength = Integer.parseInt(tokenizer.nextToken().trim());
                            }
                            continue;
                        }

                        // A blank line ends the headers. With a positive length the body is read;
                        // with no length, or a blank line in command mode, the session finishes.
                        if (contentLength > 0) {
                            // The buffer is capped at 8192 chars. For contentLength 20000 the
                            // reads ask for 8192, 8192 and then 3616. The loop also stops when
                            // read returns -1, so a short body is handled with whatever arrived,
                            // and the count is in characters as the reader decodes them.
                            char[] buf = new char[Math.min(contentLength, 8192)];
                            StringBuilder body = new StringBuilder();
                            int counter = 0;
                            int br = 0;
                            do {
                                br = inFromClient.read(buf, 0, Math.min(buf.length, contentLength - counter));
                                if (br > 0) {
                                    body.append(buf, 0, br);
                                    counter += br;
                                }
                            } while (counter < contentLength && br >= 0);

                            String msg = body.toString();
                            // body.toString() is never null, so only an empty body skips the
                            // reply.
                            if (msg != null && msg.length() > 0) {
                                requestString = handleCommand(msg);

                                outToClient.writeBytes(TEXTS[64]);
                                outToClient.writeBytes(TEXTS[56]);
                                outToClient.writeBytes(TEXTS[67]);
                                // The announced length comes from requestString.length(), a
                                // character count; the newline written after it is not part of
                                // that value.
                                outToClient.writeBytes(TEXTS[55] + requestString.length() + TEXTS[66]);
                                outToClient.writeBytes(TEXTS[68]);
                                outToClient.writeBytes(requestString + "\n");
                                // Closing the stream also closes the socket, so request mode
                                // serves one request per connection.
                                outToClient.close();
                            }

                            // finishSession clears keepReading, so continue reaches the loop
                            // condition and leaves the read loop.
                            finishSession(results, clientAddress);
                            continue;
                        }

                        finishSession(results, clientAddress);
                    } else {

                        finishSession(results, clientAddress);
                    }
                } while (keepReading);

                // Reached only when the read loop ended without an exception.
                closeErrorMessage = TEXTS[57];
            } catch (SocketException se) {

                // The client dropped or the socket failed. This is logged as info, the client's
                // time is recorded and the server keeps accepting.
                ToolLog.info(TEXTS[53] + clientAddress, se);
                results.addClient(clientAddress, ReportFormatter.formatDuration(System.currentTimeMillis() - startTime));
                closeErrorMessage = TEXTS[71];
            } catch (JSONException je) {

                // Raised when handleCommand cannot parse the request. The connection ends but the
                // server keeps running.
                ToolLog.error(TEXTS[60] + clientAddress, je);
                results.addClient(clientAddress, ReportFormatter.formatDuration(System.currentTimeMillis() - startTime));
                closeErrorMessage = TEXTS[58];
            } catch (Exception e) {

                // Any other failure, including one from accept, stops the server with code 7. The
                // client is recorded only if accept had returned.
                ToolLog.error(TEXTS[72], e);
                results.setSuccess(false);
                results.setErrorCode(7);
                running = false;

                if (clientAddress != null) {
                    results.addClient(clientAddress, ReportFormatter.formatDuration(System.currentTimeMillis() - startTime));
                }
                closeErrorMessage = TEXTS[52];
            } finally {
                // If accept itself threw, connectionSocket is still null; the exception from close
                // is caught here and logged with closeErrorMessage.
                try {
                    connectionSocket.close();
                } catch (Exception e) {
                    Logger.getLogger(getClass()).error(closeErrorMessage, e);
                }
            }
        } while (running);

        // Errors while closing the listening socket are ignored, so results still reach the
        // caller.
        try {
            serverSocket.close();
        } catch (Exception e) {
        }

        return results;
    }

    /**
     * Ends the read loop and records the client with the time since accept; for example 90500 ms
     * elapsed is passed to ReportFormatter.formatDuration. Each normal path calls it once per
     * connection.
     */
    protected void finishSession(RemoteResults results, String clientAddress) {
        keepReading = false;
        ToolLog.info(TEXTS[6] + clientAddress);
        results.addClient(clientAddress, ReportFormatter.formatDuration(System.currentTimeMillis() - startTime));
    }

    /**
     * Copies the request's params into the response so the reply carries them, then compares the
     * command without regard to case. Two command names both lead to stop, and any name not built
     * in is treated as a tool name for runTool. A JSONException from parsing goes up to execute's
     * handler for it.
     */
    public String handleCommand(String rawRequest) throws JSONException {

        ResponseBuilder responseBuilder = new ResponseBuilder();
        Logger.getLogger(getClass()).debug(TEXTS[18] + rawRequest);
        ResponseBuilder requestBuilder = new ResponseBuilder(rawRequest);
        responseBuilder.setParams(requestBuilder.getParams());
        String commandString = requestBuilder.getCommand();
        if (TEXTS[16].equalsIgnoreCase(commandString)) {
            connect(requestBuilder, responseBuilder);
        } else if (TEXTS[14].equalsIgnoreCase(commandString)) {
            disconnect(responseBuilder);
        } else if (TEXTS[15].equalsIgnoreCase(commandString)) {
            reportStatus(responseBuilder);
        } else if (TEXTS[22].equalsIgnoreCase(commandString) || TEXTS[13].equalsIgnoreCase(commandString)) {
            stop(responseBuilder);
        } else if (TEXTS[21].equalsIgnoreCase(commandString)) {
            listTools(responseBuilder);
        } else if (TEXTS[20].equalsIgnoreCase(commandString)) {
            sendToBts(requestBuilder, responseBuilder);
        } else if (TEXTS[23].equalsIgnoreCase(commandString)) {
            sendToTrs(requestBuilder, responseBuilder);
        } else if (TEXTS[19].equalsIgnoreCase(commandString)) {
            applyTimeout(requestBuilder, responseBuilder);
        } else {
            runTool(requestBuilder, responseBuilder, commandString);
        }

        Logger.getLogger(getClass()).debug(TEXTS[17] + responseBuilder);
        return responseBuilder.toString();
    }

    /**
     * The value is looked up under TEXTS[49] first and then under TIMEOUT_KEY. A positive integer
     * replaces timeoutMinutes, so "15" gives 15 minutes and a new timer of 900000 ms. Zero, a
     * negative value or a non-number gives code 3, and an absent value only reports the current
     * setting. The timer is restarted in every case, so a new value applies at once.
     */
    private void applyTimeout(ResponseBuilder request, ResponseBuilder response) {

        String msg = null;

        Object timeoutObj = request.getValues().get(TEXTS[49]);
        if (timeoutObj == null) {
            timeoutObj = request.getValues().get(TIMEOUT_KEY);
        }

        if (timeoutObj != null) {
            int timeoutMinutesRaw = 0;
            msg = TEXTS[47];

            try {
                timeoutMinutesRaw = Integer.valueOf(timeoutObj.toString());
                if (timeoutMinutesRaw > 0) {

                    timeoutMinutes = timeoutMinutesRaw;

                    ToolLog.info(TEXTS[46]);
                    response.setResponse(TEXTS[45]);
                } else {
                    ToolLog.error(msg);
                    response.setResult(new StatusResult(3, msg));
                }
            } catch (Exception pe) {
                ToolLog.error(msg);
                response.setResult(new StatusResult(3, msg));
            }
        } else {
            msg = timeoutMinutes + TEXTS[48];
            ToolLog.info(msg);
            response.setResponse(msg);
        }

        resetTimeout();
    }

    /**
     * An unknown name gives code 2, and a missing or disconnected connection gives code 73.
     * Otherwise the timer is cancelled while the tool runs, so the idle disconnect cannot fire
     * during a long run. Error code 0 returns the tool's summary as a plain response, and any
     * other code returns it inside a StatusResult.
     */
    private void runTool(ResponseBuilder request, ResponseBuilder response, String toolName) {

        ToolImpl tool = CoreAssetToolApplication.getTool(toolName);
        
        if (tool == null) {

            String errorMsg = TEXTS[25] + toolName;
            ToolLog.error(errorMsg);
            response.setResult(new StatusResult(2, errorMsg));
        } else if (session.getConnection() == null || !session.getConnection().isBTSConnected()) {
            
            String errorMsg = tool.getToolName() + TEXTS[24];
            ToolLog.error(errorMsg);
            response.setResult(new StatusResult(73, errorMsg));
        } else {

            cancelTimeout();
            
            OperationResult result = tool.runOperation(session, toRequestParams(request.getValues()));
            String str = tool.getResultSummary();
            
            if (result.getErrorCode() == 0) {
                response.setResponse(str);
            } else {
                response.setResult(new StatusResult(result.getErrorCode(), str));
            }
        }

        resetTimeout();
    }

    /**
     * Refuses with code 74 when a connection is already up. The host must be present and not
     * blank, and the login must split into exactly two parts, used in order as user and password;
     * each failed check gives code 3. The timer restarts on every path.
     */
    private void connect(ResponseBuilder request, ResponseBuilder response) {
        
        if (session.getConnection() != null && session.getConnection().isBTSConnected()) {
            
            String msg = TEXTS[12] + session.getMessage();
            
            ToolLog.error(msg);
            response.setResult(new StatusResult(74, msg));
        }
        else {
            
            Object hostObj = request.getValues().get(TEXTS[9]);
            Object loginObj = request.getValues().get(TEXTS[8]);
            
            if (hostObj == null || hostObj.toString().trim().length() == 0) {

                String msg = TEXTS[11];

                ToolLog.error(msg);
                response.setResult(new StatusResult(3, msg));
            } else if (loginObj == null) {

                String msg = TEXTS[7];

                ToolLog.error(msg);
                response.setResult(new StatusResult(3, msg));
            } else if (loginObj.toString().split("").length != 2) {

                String msg = TEXTS[10];

                ToolLog.error(msg);
                response.setResult(new StatusResult(3, msg));
            } else {
                
                String[] login = loginObj.toString().split("");
                connectTo(response, hostObj.toString(), login[0], login[1]);
            }
        }

        resetTimeout();
    }

    /**
     * After this the old Timer cannot be used again; a later resetTimeout creates its replacement.
     */
    private void cancelTimeout() {
        timeoutTimer.cancel();
    }

    /**
     * Cancelling first drops any pending task, so only one TimeoutTask is ever scheduled. The
     * delay is computed in int milliseconds, so 60 minutes gives 3600000, and values above 35791
     * minutes go past the int range.
     */
    private void resetTimeout() {
        timeoutTimer.cancel();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(), timeoutMinutes * 60 * 1000);
    }

    /**
     * Builds a new context through createContext and replaces the shared session with it. An
     * enabled session answers with the host; otherwise buildStatus explains why.
     */
    private void connectTo(ResponseBuilder response, String host, String user, String password) {
        
        session = createContext(host, user, password, getConnectOptions(null));

        if (session.isEnabled()) {
            
            response.setResponse(TEXTS[37] + host);
        } else {
            
            response.setResult(buildStatus());
        }
    }

    /**
     * Clearing both flags lets the reply still be written before the read loop and the accept loop
     * end. The timer is cancelled so no task fires after shutdown.
     */
    private void stop(ResponseBuilder response) {

        running = false;
        keepReading = false;
        
        if (session.getConnection() != null) {
            session.getConnection().disconnect();
        }

        response.setResponse(TEXTS[0]);
        cancelTimeout();
    }

    /**
     * Reports the session description only while a BTS connection is up, otherwise a fixed
     * message, and restarts the timer.
     */
    private void reportStatus(ResponseBuilder response) {

        String msg = TEXTS[51];
        
        if (session.getConnection() != null && session.getConnection().isBTSConnected()) {
            msg = TEXTS[50] + session.getMessage();
        }

        ToolLog.info(msg);
        response.setResponse(msg);
        resetTimeout();
    }

    /**
     * On success the timer is cancelled, since there is no session left to time out. Without a
     * connection it fails with code 73 and leaves the timer running.
     */
    private void disconnect(ResponseBuilder response) {

        if (session.getConnection() != null && session.getConnection().isBTSConnected()) {
            
            session.getConnection().disconnect();

            String msg = TEXTS[27] + session.getMessage();

            ToolLog.info(msg);
            response.setResponse(msg);
            
            cancelTimeout();
            return;
        }

        String msg = TEXTS[26];

        ToolLog.error(msg);
        response.setResult(new StatusResult(73, msg));
    }

    private void sendToBts(ResponseBuilder request, ResponseBuilder response) {
        sendMessage(request, response, BtsMessage.Target.BTS);
    }

    private void sendToTrs(ResponseBuilder request, ResponseBuilder response) {
        sendMessage(request, response, BtsMessage.Target.TRS);
    }

    /**
     * Needs a connected session (code 73) and a filename value (code 3). The resolved text is
     * wrapped in a ScenarioMessage with a new scenario and the given target, and any send failure
     * gives code 3. The timer restarts on every path except a failed file read, which returns
     * early.
     */
    private void sendMessage(ResponseBuilder request, ResponseBuilder response, BtsMessage.Target target) {

        if (session.getConnection() == null || !session.getConnection().isBTSConnected()) {
            
            String msg = TEXTS[40];
            ToolLog.error(msg);
            response.setResult(new StatusResult(73, msg));
        } else {
            
            Object filenameObj = request.getValues().get(TEXTS[43]);
            
            if (filenameObj == null) {
                response.setResult(new StatusResult(3, TEXTS[44]));
            } else {
                
                String filename = filenameObj.toString();
                try {
                    filename = resolveFile(filename);
                } catch (IOException iex) {
                    String msg1 = TEXTS[39] + filename;
                    ToolLog.error(msg1, iex);
                    response.setResult(new StatusResult(3, msg1));
                    return;
                }
                
                try {
                    session.getConnection().sendToBTS(new ScenarioMessage(session.getConnection().createScenario(), filename, target));
                    ToolLog.info(TEXTS[42]);
                    response.setResponse(TEXTS[38]);
                } catch (Exception e) {
                    
                    String msg = TEXTS[41] + filename;
                    ToolLog.error(msg, e);
                    response.setResult(new StatusResult(3, msg));
                }
            }
        }

        resetTimeout();
    }
    
    /**
     * If the path names a readable file, its contents are returned; otherwise the given string is
     * passed on unchanged as the message text.
     */
    private String resolveFile(String path) throws IOException {
        
        String fullPath = path;
        File f = new File(path);
        
        if (f.exists() && f.canRead()) {
            fullPath = FileUtils.readFile(path);
        }
        
        return fullPath;
    }

    /**
     * Built-in commands come first, then the tools. List.toString gives "[a, b]", and substring
     * strips the brackets to give "a, b"; an empty list gives "[]" and so an empty response.
     */
    private void listTools(ResponseBuilder response) {
        
        List<String> tools = new ArrayList<String>();
        tools.addAll(getCommands());
        tools.addAll(CoreAssetToolApplication.getToolNames());
        
        String listStr = tools.toString();
        response.setResponse(listStr.substring(1, listStr.length() - 1));
        resetTimeout();
    }

    /**
     * Nine fixed command names, in the order listing shows them.
     */
    private List<String> getCommands() {
        
        List<String> commands = new ArrayList<String>();
        commands.add(TEXTS[34]);
        commands.add(TEXTS[29]);
        commands.add(TEXTS[36]);
        commands.add(TEXTS[35]);
        commands.add(TEXTS[30]);
        commands.add(TEXTS[33]);
        commands.add(TEXTS[31]);
        commands.add(TEXTS[32]);
        commands.add(TEXTS[28]);
        
        return commands;
    }

    /**
     * Paused is checked before active, so a paused session gives 5, an active one gives 4, and any
     * other gives 6.
     */
    private StatusResult buildStatus() {

        int code = 6;
        String msg = TEXTS[1] + session.getMessage();

        if (session.isPaused()) {
            code = 5;
            msg = TEXTS[2] + session.getMessage() + TEXTS[4];
        } else if (session.isActive()) {
            code = 4;
            msg = TEXTS[3] + session.getMessage();
        }

        ToolLog.error(msg);
        return new StatusResult(code, msg);
    }

    private ToolParams toRequestParams(Map<String, Object> values) {

        // Each value becomes a one-element list of its string form under the same key, which is
        // the shape ToolParams stores.
        ToolParams params = new ToolParams();
        for (Map.Entry<String, Object> entry : values.entrySet()) {

            List<String> list = new ArrayList<String>();
            list.add(entry.getValue().toString());
            params.setParameter(entry.getKey(), list);
        }

        return params;
    }

    @Override
    protected String getToolName() {
        return TEXTS[5];
    }

    // Strings are kept XOR-encoded and decoded once when the class is loaded.
    private static String decode(String encoded) {
        // The mask cycles every five characters through 83, 59, 56, 17 and 119, so the character
        // at index 7 uses mask 56. XOR undoes itself, and intern returns the shared String
        // instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    // The timeout task's strings use their own XOR mask.
    private static String decodeTimeoutText(String encoded) {
        // Same scheme as decode, cycling through 58, 3, 45, 59 and 106 instead.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
