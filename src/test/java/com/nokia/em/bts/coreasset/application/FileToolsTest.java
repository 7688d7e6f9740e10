/*
 * Runs the file tools against the BTS that StandInTestBase serves from stubs/bts.xml.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class FileToolsTest extends StandInTestBase {

    @Test
    public void fileTransferDownloadsTheScenarioFileOverFtp() throws Exception {
        // The expected content is the text of the first scenario element in the same XML the
        // served BTS was started from.
        String scenario = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse("stubs/bts.xml")
                .getElementsByTagName("scenario").item(0).getTextContent();
        assertEquals(0, run("FileTransfer"));
        File[] written = new File(".").listFiles((folder, name) -> name.startsWith("127.0.0.1"));
        try {
            assertEquals(1, written.length);
            assertEquals(scenario, new String(Files.readAllBytes(written[0].toPath()), "UTF-8"));
        } finally {
            for (File file : written) {
                file.delete();
            }
        }
    }

    @Test
    public void swUpdateNeedsAFileAndCannotExtractIt() throws Exception {
        // Without a file argument SWUpdate ends with 3; an empty temporary file gives 16.
        assertEquals(3, run("SWUpdate"));
        File file = File.createTempFile("software", ".bin");
        assertEquals(16, run("SWUpdate", "-", file.getPath()));
    }
}
