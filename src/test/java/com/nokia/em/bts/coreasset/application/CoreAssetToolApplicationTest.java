/*
 * Calls CoreAssetToolApplication directly, without a served BTS. One test checks how parse splits
 * a command line between ToolArguments and ToolParams. The other checks the exit code and the
 * printed text when the tool name is unknown or missing.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class CoreAssetToolApplicationTest {

    @Test
    public void parsesConnectionArgumentsAndParameters() {
        ToolParams params = new ToolParams();
        // Each "-" brings a value of the unnamed parameter, so "1" and "2" land in order in the
        // list under "", even with -timeout between them; -host, -user and -password go to
        // ToolArguments and not into params.
        ToolArguments arguments = CoreAssetToolApplication.parse(new String[] { "SetTilt", "-host", "h", "-user", "u",
                "-password", "p", "-", "1", "-timeout", "500", "-", "2" }, params);
        assertEquals("h", arguments.getHost());
        assertEquals("u", arguments.getUserName());
        assertEquals("p", arguments.getPassword());
        assertEquals(Arrays.asList("1", "2"), params.getValues(""));
        assertEquals("500", params.getParameter("timeout"));
        assertNull(params.getParameter("host"));
    }

    @Test
    public void anUnknownToolOrNoneGetsTheKnownNames() {
        // System.out is swapped for a buffer to capture the messages and restored in finally, so a
        // failed assertion does not leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertNotEquals(0, CoreAssetToolApplication.run(new String[] { "NoSuchTool" }));
            assertNotEquals(0, CoreAssetToolApplication.run(new String[0]));
        } finally {
            System.setOut(out);
        }
        // The known names begin with SiteInfo and then FileExport, as the printed list shows.
        assertEquals(18, CoreAssetToolApplication.getToolNames().size());
        assertTrue(printed.toString(), printed.toString().contains("Unknown tool: NoSuchTool. Known tools: SiteInfo, FileExport"));
        assertTrue(printed.toString(), printed.toString().contains("No tool given. Known tools: SiteInfo"));
    }
}
