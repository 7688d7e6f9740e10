package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.comm.ftp.FtpClient;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The base of every tool: one run against one BTS, with what the tools share to reach the BTS,
 * read its configuration, report the outcome and handle the files they fetch.
 */
public abstract class ToolBase {
    /** When set, each operation context created is counted in {@link ToolLog#counter}. */
    public static boolean tracing;

    /**
     * The separator of the platform the tool runs on, not of the BTS.
     */
    protected static final String PATH_SEPARATOR = File.separator;

    /** The longest wait for the BTS to install uploaded software, in ms. */
    protected static final long INSTALL_TIMEOUT = 1800000L;

    private static final String TIMEOUT_PARAM = "timeout";
    private static final String EXTRA_TIMEOUT_PARAM = "extraTimeout";
    private static final String USER_PARAM = "ftpUser";
    private static final String PASSWORD_PARAM = "ftpPassword";

    /** The wait for an answer of the BTS, in ms. */
    protected int timeout = 60000;

    /** What is added to the wait for an antenna unit to finish, in ms. */
    protected int extraTimeout;

    /** The user and password of the file transfer. */
    protected String userName;
    protected String password;

    /** The scenario the FTP orders go through. */
    private TiltScenario ftpScenario;

    /**
     * Runs the tool. A context of null makes the tool open its own from the arguments.
     */
    public abstract OperationResult execute(OperationContext context, ToolArguments arguments, ToolParams params);

    protected String getToolName() {
        return getClass().getSimpleName();
    }

    /**
     * Makes the tool ready for another run.
     */
    protected void reset() {
    }

    /**
     * Reads the parameters every tool takes: the waits in ms.
     */
    protected void applyParams(ToolParams params) {
        // A parameter that is absent keeps the value already in the field. A value that is not an
        // integer throws NumberFormatException.
        timeout = readInt(params, TIMEOUT_PARAM, timeout);
        extraTimeout = readInt(params, EXTRA_TIMEOUT_PARAM, extraTimeout);
    }

    private static int readInt(ToolParams params, String name, int defaultValue) {
        String value = params.getParameter(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /**
     * Returns the options of the link to the BTS: its wait for an answer.
     */
    protected Map<String, String> getConnectOptions(ToolParams params) {
        Map<String, String> options = new HashMap<String, String>();
        // Reads the timeout field, so applyParams must run first for a "timeout" parameter to
        // count. For example, "-timeout 5000" gives the option "5000".
        options.put(BtsConnection.RECEIVE_TIMEOUT, String.valueOf(timeout));
        return options;
    }

    /**
     * Opens the link to the BTS at the host. The context is not enabled when the BTS cannot be reached.
     * The link asks for no sign-in, so user and password are not sent.
     */
    protected OperationContext createContext(String host, String user, String password, Map<String, String> options) {
        OperationContext context = new OperationContext();
        // Both the name and the message are the host.
        context.setName(host);
        context.setMessage(host);
        try {
            context.setConnection(new BtsConnection(host, options));
        } catch (IOException e) {
            ToolLog.error("Cannot connect to " + host + ": " + e.getMessage());
            // On failure no connection is set on the context, and it is marked neither enabled nor
            // active.
            context.setEnabled(false);
            context.setActive(false);
        }
        return context;
    }

    /**
     * Closes the link of a context the tool opened itself.
     */
    protected void releaseContext(OperationContext context, boolean owned) {
        // A context passed in by a caller is never closed here, and neither is one whose link was
        // never opened.
        if (owned && context.getConnection() != null) {
            context.getConnection().disconnect();
        }
    }

    protected void reportFailure(OperationResult result, OperationContext context) {
        String message = getToolName() + ": not connected to " + context.getName();
        ToolLog.error(message);
        result.setSuccess(false);
        // Code 6 marks an unreachable BTS.
        result.setErrorCode(6);
        result.setMessage(message);
    }

    /**
     * Reads the configuration of the BTS, or returns null when the BTS does not give it.
     */
    protected ConfigData readConfig(BtsConnection connection) {
        ResultMessage answer = new ScenarioFactory(connection).request(ScenarioFactory.order("config", null));
        if (ScenarioFactory.resultOf(answer) != ScenarioFactory.RESULT_OK) {
            ToolLog.error("The BTS gave no configuration");
            return null;
        }
        return new ConfigData(answer.getContent());
    }

    protected String getConfigInfo(ConfigData config) {
        return config == null ? null : config.toString();
    }

    protected String getErrorText(int code) {
        switch (code) {
        case ScenarioFactory.NO_ANSWER:
            return "no answer from the BTS";
        case ScenarioFactory.UNKNOWN_TARGET:
            return "unknown unit or address";
        case ScenarioFactory.INVALID_VALUE:
            return "value refused by the BTS";
        default:
            // A code not listed here is shown as a number, for example "error 12".
            return "error " + code;
        }
    }

    /**
     * Fetches the packed scenario file of the BTS into a temporary file, or returns null.
     */
    protected File getScenarioData(OperationContext context, TiltScenario scenario) {
        ResultMessage answer = scenario.request(ScenarioFactory.order("scenarioFile", null));
        if (ScenarioFactory.resultOf(answer) != ScenarioFactory.RESULT_OK) {
            ToolLog.error("No scenario file from " + context.getName());
            return null;
        }
        try {
            // The temporary file is removed when the JVM exits normally. The content is Base64 and
            // is stored decoded but still packed.
            File file = File.createTempFile("scenario", ".gz");
            file.deleteOnExit();
            Files.write(file.toPath(), Base64.getDecoder().decode(answer.getContent()));
            return file;
        } catch (IOException e) {
            ToolLog.error("Cannot store the scenario file", e);
            return null;
        }
    }

    /**
     * Unpacks a gzip file into a temporary file; a file that is not packed is returned as it is.
     */
    protected File unpackFile(File file) {
        // Input that is not gzip makes GZIPInputStream throw an IOException. So does any read
        // error. Either way the file passed in is returned unchanged.
        try (InputStream in = new GZIPInputStream(Files.newInputStream(file.toPath()))) {
            File unpacked = File.createTempFile("unpacked", null);
            Files.copy(in, unpacked.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return unpacked;
        } catch (IOException e) {
            return file;
        }
    }

    protected void copyFile(File from, File to) {
        try {
            // An existing target is overwritten. A failure is only logged; the caller gets no sign
            // of it.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ToolLog.info("Wrote " + to);
        } catch (IOException e) {
            ToolLog.error("Cannot write " + to, e);
        }
    }

    /**
     * Makes the scenario the one the FTP orders of this tool go through.
     */
    protected void runScenario(TiltScenario scenario) {
        // Must be called before enableFtp or disableFtp. Until then ftpScenario is null and
        // orderFtp throws NullPointerException.
        ftpScenario = scenario;
    }

    /**
     * Tells whether a service listens at the port of the host.
     */
    protected boolean isServiceRunning(String host, int port) {
        try (Socket socket = new Socket()) {
            // Waits at most 2000 ms. A refused connection, an unresolved host or a timeout all
            // count as no service.
            socket.connect(new InetSocketAddress(host, port), 2000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected boolean enableFtp(String host, String user, String password) {
        // The user appears only in the log line. The password is not used.
        return orderFtp(host, true, user);
    }

    protected boolean disableFtp(String host, String user, String password) {
        return orderFtp(host, false, user);
    }

    /**
     * Turns the FTP server of the BTS on or off; the BTS takes no credentials with the order.
     */
    private boolean orderFtp(String host, boolean on, String user) {
        ResultMessage answer = ftpScenario.request(ScenarioFactory.order("ftp", null, "on", on));
        boolean done = ScenarioFactory.resultOf(answer) == ScenarioFactory.RESULT_OK;
        if (done) {
            ToolLog.info("FTP " + (on ? "on" : "off") + " at " + host + " for " + user);
        } else {
            ToolLog.error("FTP could not be turned " + (on ? "on" : "off") + " at " + host);
        }
        return done;
    }

    protected String readUserName(ToolParams params) {
        String value = params.getParameter(USER_PARAM);
        // An absent parameter gives the empty string, never null.
        return value == null ? "" : value;
    }

    protected String readPassword(ToolParams params) {
        String value = params.getParameter(PASSWORD_PARAM);
        // An absent parameter gives the empty string, never null.
        return value == null ? "" : value;
    }

    /**
     * Downloads a file of the BTS through the FTP client into a temporary file, or returns null.
     */
    protected File downloadFile(FtpClient client, String bts, String host, String dir, String name) {
        try {
            // createTempFile needs a prefix of at least three characters. A shorter bts name
            // throws IllegalArgumentException, which the catch below turns into a null return.
            File file = File.createTempFile(bts, null);
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                // The remote path joins dir and name with "/", so dir "/logs" and name "a.txt"
                // give "/logs/a.txt".
                if (client.retrieveFile(dir + "/" + name, out)) {
                    return file;
                }
            }
            ToolLog.error("Cannot download " + dir + "/" + name + " from " + host);
        } catch (Exception e) {
            ToolLog.error("Cannot download " + dir + "/" + name + " from " + host + ": " + e.getMessage());
        }
        return null;
    }
}
