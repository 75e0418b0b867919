/*
 * Starts the programs of the README, each in its own JVM through TestConf.run, working in
 * home/work so that ../conf and ../temp resolve. It checks their console output and the files they
 * write. The programs covered are the profilers on a folder tree, the HTML, MHT and RTF testers,
 * the old PPT parsers with a five-thread run, the Excel thread test and a sample reader, and the
 * zip extractor. Inputs are POI-built ppt and xls files and small text files in docs.
 */
package com.fentario.docfilter;

import static org.junit.Assert.*;

import com.fentario.docfilter.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The programs of the README, each started as there: a new JVM working in home/work (home/conf/in2docfilter.ini, home/temp). */
public class ProgramsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File work, docs;

	@Before
	public void home() throws Exception {
		work = TestConf.home(tmp.getRoot());
		docs = tmp.newFolder("docs");
	}

	private String run(String main, String... args) throws Exception {
		// main is a class name relative to com.fentario, for example "docfilter.profileFilter".
		return TestConf.run(work, null, "com.fentario." + main, args);
	}

	private static String read(File f) throws Exception {
		return FileUtil.File2String(f.getPath(), "UTF-8");
	}

	private static void assertHas(String text, String... words) {
		for (String w : words)
			assertTrue(text, text.contains(w));
	}

	private File ppt(String name) throws Exception {
		SlideShow show = new SlideShow();
		TextBox box = new TextBox();
		box.setText("Hello slide text");
		show.createSlide().addShape(box);
		File f = new File(docs, name);
		try (OutputStream out = new FileOutputStream(f)) {
			show.write(out);
		}
		return f;
	}

	private File xls(String name) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		// Row 7 and cell 1 are zero-based; the Excel parser reports them as column 2, row 8 on
		// sheet 1, as "1,2,8,0" shows below.
		wb.createSheet("Data").createRow(7).createCell(1).setCellValue("Hello cell text");
		File f = new File(docs, name);
		try (OutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return f;
	}

	@Test
	public void profilers() throws Exception {
		new File(docs, "sub").mkdir();
		ppt("sub/s.ppt");
		xls("b.xls");
		File txt = new File(tmp.getRoot(), "txt");
		// a type's results are printed only when its files were converted; a relative start path keeps the tree
		String out = run("docfilter.profileFilter", "../docs", txt.getPath());
		assertHas(out, "ppt => xml success! : s.ppt", "\nppt : ", "\nxls : ");
		assertRates(out, "ppt", "xls");
		assertHas(read(new File(txt, "sub/s.ppt.txt")), "Hello slide text");
		assertHas(read(new File(txt, "b.xls.txt")), "Hello cell text");
		new File(docs, "h").mkdir();
		File html = TestConf.write(new File(docs, "h"), "a.html", "<html><body><p>Hello html</p></body></html>");
		out = run("docfilter.profileFilterHtml", docs.getPath());
		assertHas(out, "0 : " + html.getCanonicalPath(), "\nHTML : ");
		assertRates(out, "HTML");
		// the XML size is that of the filtered text
		assertHas(read(new File(work, "profileFilter.tmp.xml")), "Hello html");
	}

	/** a type's count per second is its converted files over its time in (not whole) seconds */
	private static void assertRates(String out, String... types) {
		for (String type : types) {
			// After the "type : " line and one more line, the pattern captures the converted file
			// count and the elapsed milliseconds, then skips three lines and captures the printed
			// rate.
			Matcher m = Pattern.compile("\n" + type + " : [^\n]*\n[^\n]*\n[^\n]* : (\\d+)\n[^\n]* : (\\d+)\\[milli second\\]\n(?:[^\n]*\n){3}[^\n]* : ([^\n]*)\\[count/sec\\]").matcher(out);
			assertTrue(out, m.find());
			// The rate must equal count times 1000 over milliseconds, within a relative 1e-9. For
			// example, 2 files in 500 ms gives 4.0.
			double rate = Double.parseDouble(m.group(1)) * 1000 / Long.parseLong(m.group(2));
			assertEquals(out, rate, Double.parseDouble(m.group(3)), rate * 1e-9);
		}
	}

	@Test
	public void htmlMhtRtfPrograms() throws Exception {
		File html = TestConf.write(docs, "a.html", "<html><head><title>Page title</title></head><body><p>Hello html</p></body></html>");
		// The document path followed by a newline is given to the tester, and the tester writes
		// its debug file into home/temp.
		TestConf.run(work, html.getPath() + "\n", "com.fentario.htmlfilter.HtmlFilterTester");
		assertHas(read(new File(tmp.getRoot(), "temp/debug_htmlfilter.txt")), "FILTERED CONTENT:\n\nHello html");
		String out = run("docfilter.html.HTMLEditorHandler", html.getPath());
		assertHas(out, "T: Page title");
		assertHas(out.replace("\n", ""), "Hello html");
		File mht = TestConf.write(docs, "d.mht", "MIME-Version: 1.0\nContent-Type: multipart/related; boundary=\"XX\"\n\n--XX\nContent-Type: text/html; charset=\"utf-8\"\n\n<html><body><p>Hello mht</p></body></html>\n--XX--\n");
		assertHas(run("docfilter.mht.MHTParser", mht.getPath()), "mht => txt..........success", "txt => xml..........success");
		assertHas(read(new File(mht + ".xml")), "<DORM-TEXT>1 Hello mht</DORM-TEXT>");
		File rtf = TestConf.write(docs, "b.rtf", "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Hello rtf\\par Second para\\par}");
		assertHas(run("docfilter.rtf.RTFParser", rtf.getPath()), "rtf => txt..........success", "txt => xml..........success");
		assertHas(read(new File(rtf + ".xml")), "<DORM-TEXT>1 Hello rtf</DORM-TEXT>", "<DORM-TEXT>2 Second para</DORM-TEXT>");
		// characters above 0x7F, given as hex and as unicode escapes, keep their values
		rtf = TestConf.write(docs, "e.rtf", "{\\rtf1\\ansi caf\\'e9 \\u54620?\\u44544?\\par}");
		run("docfilter.rtf.RTFParser", rtf.getPath());
		assertHas(read(new File(rtf + ".xml")), "<DORM-TEXT>1 café 한글</DORM-TEXT>");
	}

	@Test
	public void oldPptPrograms() throws Exception {
		File f = ppt("s.ppt"), xml = new File(f + ".xml");
		assertHas(run("docfilter.ppt_old.PPTParser", f.getPath()), "ppt => xml..........success");
		// PPTParser numbers its texts from 0, while PPTParser_ALES writes no number. Both write to
		// the same .xml path, so the second run overwrites the first.
		assertHas(read(xml), "<DORM-TEXT>0 Hello slide text</DORM-TEXT>");
		assertHas(run("docfilter.ppt_old.PPTParser_ALES", f.getPath()), "ppt => xml..........success");
		assertHas(read(xml), "<DORM-TEXT>Hello slide text</DORM-TEXT>");
		// 5 threads, on s0.ppt ... s4.ppt
		for (int i = 0; i < 5; i++)
			Files.copy(f.toPath(), new File(docs, "s" + i + ".ppt").toPath());
		// Each thread writes its own sN.ppt.xml, so all five are checked separately.
		run("docfilter.ppt_old.PPTParserThreadTest", f.getPath());
		for (int i = 0; i < 5; i++)
			assertHas(read(new File(docs, "s" + i + ".ppt.xml")), "<DORM-TEXT>0 Hello slide text</DORM-TEXT>");
	}

	@Test
	public void excelAndZipPrograms() throws Exception {
		File f = xls("b.xls");
		// The thread test writes b.xls[0].xml through b.xls[4].xml, and the printed "(4)" line
		// belongs to the fifth run.
		assertHas(run("docfilter.xls.ExcelParserThreadTest", f.getPath()), "(4) xls => xml..........success");
		for (int i = 0; i < 5; i++)
			assertHas(read(new File(f + "[" + i + "].xml")), "<DORM-CELL>1,2,8,0 Hello cell text</DORM-CELL>");
		assertHas(run("docfilter.testcode.excel", f.getPath()), "New sheet named: Data", "String cell found with value Hello cell text", "done.");
		File zip = new File(docs, "a.zip");
		try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip))) {
			zo.putNextEntry(new ZipEntry("a.txt"));
			zo.write("hello".getBytes());
			zo.putNextEntry(new ZipEntry("d/b.jtd"));
			zo.write("abc".getBytes());
		}
		// extracts into ../temp, lists, clears
		assertHas(run("docfilter.zip.DHKMfx2_JNI", zip.getPath()), "/a.txt[5]", "/d/b.jtd[3]", "Total file count =2");
		// An empty temp folder shows the extracted files were removed after listing.
		assertEquals(0, new File(tmp.getRoot(), "temp").list().length);
	}
}
