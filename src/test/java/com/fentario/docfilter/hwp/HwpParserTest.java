package com.fentario.docfilter.hwp;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.tool.blankfilemaker.BlankFileMaker;
import kr.dogfoot.hwplib.writer.HWPWriter;

public class HwpParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void hwpToText() throws Exception {
		HWPFile hwp = BlankFileMaker.make();
		hwp.getBodyText().getSectionList().get(0).getParagraph(0).getText().addString("한글 <HWP> paragraph");
		File f = new File(tmp.getRoot(), "a.hwp");
		HWPWriter.toFile(hwp, f.getPath());
		TestConf.load(tmp.getRoot());
		assertEquals("한글 <HWP> paragraph\n", DocFilter.docToText(f));
	}
}
