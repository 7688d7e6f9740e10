package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FileToolsTest extends StandInTestBase {

    @Test
    public void fileTransferFailsWithoutAnFtpServer() {
        assertEquals(56, run("FileTransfer"));
    }

    @Test
    public void swUpdateNeedsAFileAndCannotExtractIt() throws Exception {
        assertEquals(3, run("SWUpdate"));
        File file = File.createTempFile("software", ".bin");
        assertEquals(16, run("SWUpdate", "-", file.getPath()));
    }
}
