/*
 * Renders one line of black text on a white grayscale image, saves it as TIFF, runs
 * TifParser.tif2xml on it, and checks that the DOR XML text equals the drawn line plus a newline.
 * TIF_PARSER is static, so the program path set here stays in effect for later tests in the same
 * JVM.
 */
package com.fentario.docfilter.tif;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;
import com.fentario.docfilter.util.FileUtil;

public class TifParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tifToXml() throws Exception {
		BufferedImage img = new BufferedImage(1000, 200, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1000, 200);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
		g.drawString("HELLO TIFF WORLD", 40, 120);
		File src = new File(tmp.getRoot(), "a.tif"), target = new File(tmp.getRoot(), "out.xml");
		// ImageIO.write returns false when no writer is registered for "tif", so this stops the
		// test before a missing file is parsed.
		assertTrue(ImageIO.write(img, "tif", src));
		TifParser.TIF_PARSER = TestConf.stub("tif-parser").getPath();
		// TifParser reads the stand-in's result at the source path with '/' turned into '\' (a name in the working folder here)
		String read = src.getPath().replace('/', '\\');
		try {
			assertTrue(new TifParser().tif2xml(src.getPath(), target.getPath()));
		} finally {
			// For example, "/tmp/junit1/a.tif" becomes "\tmp\junit1\a.tif"; cutting "tif" and
			// adding "xml" gives "\tmp\junit1\a.xml", which on Unix is a single odd file name. The
			// delete sits in finally so the file goes away even when the assertion fails.
			new File(read.substring(0, read.length() - 3) + "xml").delete();
		}
		String text = DocFilter.getTextFromDORXml(FileUtil.File2String(target, "UTF-8"));
		assertEquals("HELLO TIFF WORLD\n", text);
	}
}
