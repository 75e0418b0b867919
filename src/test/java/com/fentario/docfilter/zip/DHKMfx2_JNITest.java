/*
 * Writes a zip with two entries, one inside a subfolder, and extracts it with DHKMfx2_JNI into the
 * temp folder. It checks that each returned pair holds an extracted file path and its byte count,
 * then that Dhk_clearFile deletes those files.
 */
package com.fentario.docfilter.zip;

import static org.junit.Assert.*;

import com.fentario.docfilter.TestConf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DHKMfx2_JNITest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractAndClearZip() throws Exception {
		TestConf.load(tmp.getRoot());
		File zip = new File(tmp.getRoot(), "a.zip");
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip));
		zo.putNextEntry(new ZipEntry("a.txt"));
		zo.write("hello".getBytes());
		zo.putNextEntry(new ZipEntry("d/b.jtd"));
		zo.write("abc".getBytes());
		zo.close();

		DHKMfx2_JNI dhk = new DHKMfx2_JNI();
		PairStringInt[] ps = dhk.getExtract(zip.getPath(), tmp.getRoot().getPath());
		// The TreeSet sorts the "name[size]" strings, so the check does not depend on pair order;
		// the sizes are 5 for "hello" and 3 for "abc".
		TreeSet<String> files = new TreeSet<String>();
		for (PairStringInt p : ps)
			files.add(new File(p._string).getName() + "[" + p._int + "]");
		assertEquals("[a.txt[5], b.jtd[3]]", files.toString());
		dhk.Dhk_clearFile();
		assertFalse(new File(ps[0]._string).exists() || new File(ps[1]._string).exists());
	}
}
