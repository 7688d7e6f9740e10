package com.nokia.em.bts.coreasset.application;

import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.BtsStandIn;

/**
 * Starts a BTS stand-in from stubs/bts.xml for the tests of a class and runs tools from the start against it.
 */
public abstract class StandInTestBase {
    private static ServerSocket server;
    /** What the start printed in the last run. */
    protected static String printed;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        BtsStandIn standIn = new BtsStandIn(new File("stubs/bts.xml"));
        Thread thread = new Thread(() -> {
            try {
                standIn.serve(server);
            } catch (IOException e) {
                // the server is closed
            }
        });
        // Daemon, so a serve loop still running does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // Tools read the port from this property when they open their link, so it must be set
        // before any run.
        System.setProperty(BtsConnection.PORT_PROPERTY, String.valueOf(server.getLocalPort()));
    }

    @AfterClass
    public static void stopStandIn() throws IOException {
        // Closing the socket ends serve with an IOException, which the thread ignores.
        server.close();
    }

    /**
     * Runs the tool from the start against the stand-in and returns its code.
     */
    protected static int run(String tool, String... params) {
        List<String> args = new ArrayList<String>(Arrays.asList(tool, "-host", "127.0.0.1"));
        args.addAll(Arrays.asList(params));
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            return CoreAssetToolApplication.run(args.toArray(new String[0]));
        } finally {
            // printed is set even when run throws, so the output of a failing run can still be
            // checked.
            System.setOut(out);
            printed = bytes.toString();
        }
    }

    /**
     * Returns the line SiteInfo prints for the stand-in's unit.
     */
    protected static String unitLine(int id) {
        run("SiteInfo");
        for (String line : printed.split("\n")) {
            // Requires a comma after the id and a '{' or space before it, so id 1 does not match
            // id=12 or gridId=1.
            if (line.startsWith("unit {") && line.matches(".*[{ ]id=" + id + ",.*")) {
                return line;
            }
        }
        // Returns null when no unit line has that id.
        return null;
    }
}
