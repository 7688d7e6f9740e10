/*
 * Tests the Remote tool over a TCP socket, and RemoteSingle's answers to console commands built
 * with ResponseBuilder.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.tools.RemoteSingle;
import com.nokia.em.bts.coreasset.application.util.ResponseBuilder;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RemoteAndConsoleTest extends StandInTestBase {

    @Test
    public void remoteRecordsItsClientsAndStopsOnALineItCannotParse() throws Exception {
        // Opening and closing a server socket on port 0 gives a free port for Remote to listen on.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Remote runs on another thread because it keeps serving clients. The first client closes
        // at once; the second sends a JSON line that ends Remote with code 7.
        CompletableFuture<Integer> code = CompletableFuture.supplyAsync(() -> run("Remote", "-", String.valueOf(port)));
        connect(port).close();
        try (Socket client = connect(port)) {
            OutputStream out = client.getOutputStream();
            out.write("{\"command\":\"SiteInfo\"}\n".getBytes());
            out.flush();
            assertEquals(7, code.get(10, TimeUnit.SECONDS).intValue());
        }
        // split leaves one more piece than there are matches, so subtracting one counts the two
        // recorded clients.
        assertEquals(2, printed.split("127.0.0.1").length - 1);
    }

    private static Socket connect(int port) throws Exception {
        // Retries every 100 ms while Remote is not listening yet, for at most 51 attempts (about
        // five seconds of sleeping), then rethrows the last ConnectException.
        for (int attempt = 0;; attempt++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void aConsoleCommandIsAnsweredNotConnectedOrUnknown() {
        RemoteSingle single = new RemoteSingle();
        // SetTilt is a known tool, but with no link open the answer carries error 73; an unknown
        // name gives error 2, with the name at the end of the message.
        ResponseBuilder known = new ResponseBuilder(single.handleCommand(command("SetTilt")));
        assertFalse(known.isSuccess());
        assertEquals(73, known.getError().getCode());
        ResponseBuilder unknown = new ResponseBuilder(single.handleCommand(command("NoSuchTool")));
        assertEquals(2, unknown.getError().getCode());
        assertTrue(unknown.getError().getMessage().endsWith("NoSuchTool"));
    }

    /**
     * Writes a typed line as the console does: the command in mode 1.
     */
    private static String command(String line) {
        ResponseBuilder request = new ResponseBuilder();
        request.setCommand(line);
        request.setMode(1);
        return request.toString();
    }
}
