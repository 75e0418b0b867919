package com.fentario.docfilter.ppt_old;

import static org.junit.Assert.*;

import com.fentario.docfilter.util.FileUtil;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PPTParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void titleAndTextBoxThroughBothParsers() throws Exception {
		SlideShow show = new SlideShow();
		Slide slide = show.createSlide();
		slide.addTitle().setText("Quarterly Report");
		TextBox box = new TextBox();
		box.setText("매출 & 비용 <증가>");
		box.setAnchor(new Rectangle(100, 200, 400, 100));
		slide.addShape(box);
		File ppt = new File(tmp.getRoot(), "a.ppt");
		OutputStream out = new FileOutputStream(ppt);
		show.write(out);
		out.close();

		// 슬라이드 글은 TextCharsAtom, POI 템플릿 마스터의 안내문("Click to edit Master ...")은 TextBytesAtom: 걸러진다
		File xml = new File(tmp.getRoot(), "a.xml");
		assertTrue(new PPTParser().ppt2xml(ppt.getPath(), xml.getPath()));
		String s = FileUtil.File2String(xml.getPath(), "UTF-8");
		assertTrue(s, s.contains(" Quarterly Report</DORM-TEXT>") && s.contains(" 매출 &amp; 비용 &lt;증가&gt;</DORM-TEXT>") && !s.contains("Master"));
		assertTrue(new PPTParser_ALES().ppt2xml(ppt.getPath(), xml.getPath()));
		s = FileUtil.File2String(xml.getPath(), "UTF-8");
		assertTrue(s, s.contains(">Quarterly Report</DORM-TEXT>") && s.contains(">매출 &amp; 비용 &lt;증가&gt;</DORM-TEXT>") && !s.contains("Master"));
	}
}
