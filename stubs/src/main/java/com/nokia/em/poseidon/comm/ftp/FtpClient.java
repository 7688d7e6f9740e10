/*
 * Replacement of the tool framework's FTP client (outside code that cannot be had here), handing on
 * to commons-net.
 */
package com.nokia.em.poseidon.comm.ftp;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpClient {
    private final FTPClient client = new FTPClient();

    public void connect(String host, int port) throws IOException {
        client.setConnectTimeout(5000);
        client.connect(host, port);
    }

    public void login(String user, String password) throws IOException {
        if (!client.login(user, password)) {
            throw new IOException("Login refused: " + client.getReplyString());
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
    }

    /**
     * Writes the remote file to the stream; false when the server refuses it.
     */
    public boolean retrieveFile(String remotePath, OutputStream out) throws IOException {
        return client.retrieveFile(remotePath, out);
    }

    public void disconnect() throws IOException {
        client.disconnect();
    }
}
