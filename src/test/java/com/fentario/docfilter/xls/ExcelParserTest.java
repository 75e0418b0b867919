/*
 * Builds a two-sheet .xls workbook with Apache POI and checks how DocFilter turns it into DOR XML
 * and plain text under settings loaded by TestConf. The tests cover cell numbering, escaping,
 * which sheet names appear, whether non-text cells are kept, and the size-limit error. Each test
 * loads its settings before asking for output.
 */
package com.fentario.docfilter.xls;

import static org.junit.Assert.*;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sheet "Sales" holds a text cell at row 0 column 0, the number 1234 beside it, and "--/--" at
	 * row 2 column 3 after an empty row. "Sheet2" holds Korean text at row 1 column 1 and 56.5 at
	 * row 2 column 0. Every call rewrites the same book.xls.
	 */
	private File workbook() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s1 = wb.createSheet("Sales");
		HSSFRow r = s1.createRow(0);
		r.createCell(0).setCellValue("Apple & Pear");
		r.createCell(1).setCellValue(1234);
		s1.createRow(2).createCell(3).setCellValue("--/--");
		HSSFSheet s2 = wb.createSheet("Sheet2");
		s2.createRow(1).createCell(1).setCellValue("사과 상자");
		s2.createRow(2).createCell(0).setCellValue(56.5);
		File f = new File(tmp.getRoot(), "book.xls");
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		return f;
	}

	@Test
	public void xlsToTextAndDORXml() throws Exception {
		TestConf.load(tmp.getRoot(), "EXCEL.SKIP.STOPWORD=false", "EXCEL.MAX.FILE.SIZE=31457280");
		File f = workbook();
		String xml = DocFilter.docToDORXml(f);
		assertTrue(xml, xml.contains("<DORM-EXT>xls</DORM-EXT>"));
		assertTrue(xml, xml.contains("<DORM-CELL>1,0,0,0 Sales</DORM-CELL>"));
		// In the XML the '&' is escaped as &amp;, while the plain text below keeps it raw.
		assertTrue(xml, xml.contains("<DORM-CELL>1,1,1,0 Apple &amp; Pear</DORM-CELL>"));
		assertTrue(xml, xml.contains("<DORM-CELL>2,2,2,0 사과 상자</DORM-CELL>"));
		// The second sheet's cell text appears but its name does not, unlike "Sales".
		assertFalse(xml, xml.contains("Sheet2"));
		String text = DocFilter.docToText(f);
		// Sheet name first, then cells in row-then-column order; 1234 is printed without a decimal
		// part.
		assertEquals("Sales\nApple & Pear\n1234\n--/--\n사과 상자\n56.5\n", text);
	}

	@Test
	public void skipStopwordLeavesNumberCellsOut() throws Exception {
		TestConf.load(tmp.getRoot(), "EXCEL.SKIP.STOPWORD=true", "EXCEL.MAX.FILE.SIZE=31457280");
		String text = DocFilter.docToText(workbook());
		// Both numbers drop out, and so does the string "--/--", so the setting removes more than
		// number-typed cells.
		assertEquals("Sales\nApple & Pear\n사과 상자\n", text);
	}

	@Test
	public void tooBigForExcelMaxFileSize() throws Exception {
		TestConf.load(tmp.getRoot(), "EXCEL.MAX.FILE.SIZE=100");
		try {
			DocFilter.docToText(workbook());
			fail();
		} catch (Exception e) {
			// The workbook is far larger than 100 bytes; the message starts with code 108 and the
			// "/@#@/" separator.
			assertTrue(e.getMessage(), e.getMessage().startsWith("108/@#@/FILE TOO BIG"));
		}
	}
}
