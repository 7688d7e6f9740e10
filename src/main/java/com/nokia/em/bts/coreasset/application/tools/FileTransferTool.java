/*
 * Downloads a file from a base station over FTP and saves a copy locally. execute resolves the
 * context, takes FTP credentials from the tool parameters or falls back to stored defaults, runs a
 * TiltScenario and records whether the port-22 service is running. It then enables FTP, logs in to
 * the configured host or else the station name, and downloads the file. FTP is disabled again only
 * if that earlier check found the service not running. A downloaded file is unpacked and copied to
 * a parameter-given directory or the working directory, while a null download gives error code 56.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.poseidon.comm.ftp.FtpClient;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.File;

/**
 * Tool for transfering files from bts to client.
 */
public class FileTransferTool extends ToolBase {

    /**
     * Each slot is unmasked in place by the static block. execute uses them by index for the
     * default credentials, the remote path and name, and the output suffixes.
     */
    private static final String lookupStrings[] = {
            "8[~Q", "Iw~ux\013Aww/\027", "\037Gr", "\rLW~G\002\023F", "Iw~|r\027LI_h\023Zx", ">", "gJ", "",
            "Ec`lZc\177"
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
            // Uses the same five-position XOR cycle as the other tools, but with this class's own
            // mask values.
            switch (i % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OperationResult execute(OperationContext context, ToolArguments ta,
            ToolParams toolParams) {
        // Unlike ConnectionCheckTool, no default timeout is assigned before the parameters are
        // applied.
        applyParams(toolParams);

        boolean autoDestroyContext = false;
        OperationContext operationContext = context;
        if (operationContext == null) {
            operationContext = createContext(ta.getHost(), ta.getUserName(), ta.getPassword(), getConnectOptions(toolParams));
            autoDestroyContext = true;
        }

        OperationResult result = new OperationResult();
        String bts = operationContext.getName();
        // Both values are replaced together when either one is empty, so a half-supplied pair is
        // never used.
        userName = readUserName(toolParams);
        password = readPassword(toolParams);
        if (userName.length() == 0 || password.length() == 0) {
            userName = lookupStrings[1];
            password = lookupStrings[8];
        }

        if (operationContext.isEnabled()) { // we are connected

            ConfigData configData = operationContext.getConfig();
            if (configData == null) {
                configData = readConfig(operationContext.getConnection());
            }
            result.setConfigInfo(getConfigInfo(configData));
            result.setTarget(bts);
            // With no configuration, the context name serves both as the FTP host and as the label
            // in the output file names.
            String connectionHost = (configData != null
                    ? configData.getHost()
                    : bts);

            runScenario(new TiltScenario(operationContext.getConnection()));
            // The check runs before enableFtp, so it reflects the state before this tool changed
            // anything. That state later decides whether disableFtp runs.
            boolean ftpServerRunning = isServiceRunning(bts,
                    22);

            enableFtp(bts, userName, password);

            FtpClient ftpClient = new FtpClient();
            // The first attempt uses the configured host. On failure, the station name is tried
            // only if it differs ignoring case, for example configured host "hostA" with name
            // "bts1" retries, while "BTS1" against "bts1" does not.
            try {
                ftpClient.connect(connectionHost,
                        21);
                ftpClient.login(userName,
                        password);
            } catch (Throwable e) {
                ToolLog.error("No FTP session with " + connectionHost, e);
                if (!bts.equalsIgnoreCase(connectionHost)) {
                    try {
                        ftpClient.connect(bts,
                                21);
                        ftpClient.login(userName,
                                password);
                    } catch (Throwable ex) {
                        ToolLog.error("No FTP session with " + bts, ex);
                    }
                }
            }

            // Called even when both logins failed. A null return is what leads to error code 56
            // below.
            File downloadedFile = downloadFile(ftpClient, bts,
                    connectionHost, lookupStrings[3], lookupStrings[6]);

            if (!ftpServerRunning) {
                disableFtp(bts, userName,
                        password);
            }
            // Errors on disconnect are ignored, so a file that was already downloaded is still
            // unpacked and copied.
            try {
                ftpClient.disconnect();
            } catch (Exception e) {
            }

            if (downloadedFile != null) {
                downloadedFile = unpackFile(downloadedFile);
                // With the directory parameter the target is directory, PATH_SEPARATOR, station
                // name and one suffix. Without it, the target is the station name and another
                // suffix, resolved against the working directory.
                if (toolParams.get(lookupStrings[5]) != null) {
                    copyFile(
                            downloadedFile,
                            new File(toolParams.get(lookupStrings[5]) + PATH_SEPARATOR
                                    + bts + lookupStrings[4]));
                } else {
                    copyFile(
                            downloadedFile,
                            new File(bts + lookupStrings[2]));
                }
                // Only the unpacked file is scheduled for deletion when the JVM exits. The copy
                // made above remains.
                downloadedFile.deleteOnExit();
            } else {
                result.setSuccess(false);
                result.setErrorCode(56);
            }

            // As in ConnectionCheckTool, the context is released only when the connection was
            // enabled.
            releaseContext(operationContext, autoDestroyContext);
        } else {
            reportFailure(result, operationContext);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolName() {
        return lookupStrings[0];
    }
}
