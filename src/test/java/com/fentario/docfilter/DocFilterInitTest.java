/*
 * Checks that converting a document before any configuration is loaded fails with a message that
 * mentions setConfigFile.
 */
package com.fentario.docfilter;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class DocFilterInitTest {
	@Test
	public void callBeforeSetConfigFile() throws Exception {
		try {
			DocFilter.docToText(new File("pom.xml"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("setConfigFile"));
		}
	}
}
