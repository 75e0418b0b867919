package com.fentario.docfilter.pdf;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;
import com.fentario.docfilter.util.FileUtil;

public class PdfParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** writes a.pdf: one page for each array, one Helvetica line for each string */
	private File pdf(String[]... pages) throws Exception {
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add(null);
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		String kids = "";
		for (String[] lines : pages) {
			String s = "BT /F1 12 Tf 72 740 Td 16 TL";
			for (String line : lines)
				s += " (" + line + ") '";
			s += " ET";
			kids += (objs.size() + 1) + " 0 R ";
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objs.size() + 2) + " 0 R >>");
			objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
		}
		objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " >>");
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int start = sb.length();
		sb.append(xref).append("trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		File f = new File(tmp.getRoot(), "a.pdf");
		Files.write(f.toPath(), sb.toString().getBytes("ISO-8859-1"));
		return f;
	}

	@Test
	public void pdfToTextAndLastPage() throws Exception {
		File f = pdf(new String[] { "First line", "Second <line>" }, new String[] { "Page two" });
		TestConf.load(tmp.getRoot());
		assertEquals("First line\nSecond <line>\nPage two\n", DocFilter.docToText(f));
		TestConf.load(tmp.getRoot(), "PDF.LAST_PAGE=1");
		assertEquals("First line\nSecond <line>\n", DocFilter.docToText(f));
	}

	@Test
	public void missingParser() throws Exception {
		File f = pdf(new String[] { "text" });
		TestConf.load(tmp.getRoot(), "PDF_PARSER=" + tmp.getRoot() + "/no-parser", "PARSER_ERROR_DIR=" + tmp.getRoot());
		try {
			DocFilter.docToText(f);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("pdf => xml fail"));
		}
		String err = FileUtil.File2String(new File(tmp.getRoot(), "a.pdf.err"), "UTF-8");
		assertTrue(err, err.contains("no-parser : Parser File does not exist!"));
	}
}
