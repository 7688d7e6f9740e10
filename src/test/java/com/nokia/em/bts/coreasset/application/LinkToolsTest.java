/*
 * Runs the tools that use the BTS link against the BTS that StandInTestBase serves, checking exit
 * codes and printed text. One test drives BtsConnection and ScenarioFactory directly, to see the
 * link come back after a reset. One served BTS is shared by all tests of the class, so the reset
 * tests also check that runs after a reset can still connect.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoListener;
import com.nokia.em.bts.rp.master.connection.ConnectionStatus;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LinkToolsTest extends StandInTestBase {

    @Test
    public void siteInfoPrintsTheConfiguration() {
        assertEquals(0, run("SiteInfo"));
        assertTrue(printed, printed.contains("standin-bts (id 1, host localhost, version SW-1.0)"));
        assertTrue(printed, printed.contains("type=RET"));
    }

    @Test
    public void connectionCheckGetsAckAndResult() {
        assertEquals(0, run("ConnectionCheck"));
    }

    @Test
    public void btsProbeGetsAckAndResult() {
        assertEquals(0, run("BtsProbe"));
    }

    @Test
    public void fileExportWritesTheUnpackedScenarioFile() throws Exception {
        File folder = Files.createTempDirectory("export").toFile();
        assertEquals(0, run("FileExport", "-", folder.getPath()));
        String exported = new String(Files.readAllBytes(new File(folder, "127.0.0.1").toPath()));
        assertTrue(exported, exported.startsWith("site standin-bts\ncell 1"));
    }

    @Test
    public void resetSucceedsAndTheBtsTakesNewLinks() {
        assertEquals(0, run("Reset"));
        // Running SiteInfo right after Reset shows that a new link to the reset BTS can be opened.
        assertEquals(0, run("SiteInfo"));
    }

    @Test
    public void theLinkOpensAgainAfterAResetAndTellsItsListeners() throws Exception {
        BtsConnection connection = new BtsConnection("127.0.0.1", null);
        CompletableFuture<Integer> status = new CompletableFuture<Integer>();
        // The listener completes the future with the first status code it is told; once the link
        // has been reopened, that code is expected to be CS_BTS_SW_VERSION.
        connection.addConnectionInfoListener(new ConnectionInfoListener() {
            @Override
            public void onConnectionStatus(String uniId, int code, String message) {
                status.complete(code);
            }
        });
        new ScenarioFactory(connection).request(ScenarioFactory.order("reset", null));
        assertEquals(ConnectionStatus.CS_BTS_SW_VERSION, status.get(10, TimeUnit.SECONDS).intValue());
        // A new ScenarioFactory on the same connection must still get RESULT_OK for config, so the
        // reopened link carries requests.
        assertEquals(ScenarioFactory.RESULT_OK, new ScenarioFactory(connection).request(ScenarioFactory.order("config", null)).getResult());
        // disconnect marks the link closed, so its reader thread does not open it again after the
        // test.
        connection.disconnect();
    }

    @Test
    public void ipTestClassifiesTheAnswerAndRefusesANonNumber() {
        // The value 5 makes IPTest return 89, while the non-number x is refused with 3, the code
        // the parameter checks return in the other tests too.
        assertEquals(89, run("IPTest", "-", "5"));
        assertEquals(3, run("IPTest", "-", "x"));
    }

    @Test
    public void aToolReportsNotConnectedWhereNothingListens() throws Exception {
        // Binding a server socket and closing it at once gives a port where nothing listens, so
        // ConnectionCheck ends with 6. The old port property is put back in finally, so later
        // tests reach the served BTS again.
        String port = System.getProperty(BtsConnection.PORT_PROPERTY);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(BtsConnection.PORT_PROPERTY, String.valueOf(closed.getLocalPort()));
        }
        try {
            assertEquals(6, run("ConnectionCheck"));
            assertTrue(printed, printed.contains("not connected to 127.0.0.1"));
        } finally {
            System.setProperty(BtsConnection.PORT_PROPERTY, port);
        }
    }
}
