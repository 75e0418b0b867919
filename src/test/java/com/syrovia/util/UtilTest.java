/*
 * Checks that IN2ExceptionUtil joins a code, its separator and a message, and splits such an
 * exception message back apart. Any other message gets code "-99". It also checks that EnvMapper
 * replaces %NAME% from a property file.
 */
package com.syrovia.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void in2ExceptionGivesCodeAndMessageApart() {
		String made = IN2ExceptionUtil.makeIN2Exception("Unknown File Format! : a.zzz", 101);
		assertEquals("101" + IN2ExceptionUtil.seperator + "Unknown File Format! : a.zzz", made);
		String[] info = IN2ExceptionUtil.getIN2Exception(new Exception(made));
		assertEquals("101", info[0]);
		assertTrue(info[1], info[1].contains("Unknown File Format! : a.zzz"));
		// A message without the separator gets the code "-99".
		assertEquals("-99", IN2ExceptionUtil.getIN2Exception(new RuntimeException("plain"))[0]);
	}

	@Test
	public void envMapperReplacesNamesFromPropertyFile() throws Exception {
		File props = tmp.newFile("env.properties");
		Files.write(props.toPath(), "DATA_HOME=/srv/data\n".getBytes("ISO-8859-1"));
		// The mapping is set through a static call, so it stays for later callers in the same JVM.
		EnvMapper.setFileProperty(props.getPath());
		assertEquals("/srv/data/temp", EnvMapper.getMapValue("%DATA_HOME%/temp"));
		// A lone "%" with no closing mark is left unchanged.
		assertEquals("../temp/100%", EnvMapper.getMapValue("../temp/100%"));
	}
}
