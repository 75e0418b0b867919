/*
 * Converts an unpacked pptx folder to DOR XML. It writes a header with the extension and absolute
 * source path, then parses each slideN.xml in the list order with a fresh ParserFromPptx. Each
 * non-blank node is written as one line whose element name follows its type and whose point is
 * "slide,node". The gid counter and the thumbnails map are instance fields, so one instance keeps
 * adding to them across every slide of every call.
 */
package com.fentario.docfilter.office2007.pptx;

import com.fentario.docfilter.office2007.Thumbnail;
import com.fentario.docfilter.util.FileUtil;
import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PptxToXML {
	private int imageCount = 0;
	private AtomicInteger gid = new AtomicInteger(0);
	private ConcurrentHashMap<String, Thumbnail> thumbnails = new ConcurrentHashMap<String, Thumbnail>();

	private String xmlHeader(String docFilePathName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");buffer.append("\r\n");
		buffer.append("<DORM-DOCUMENT-BODY>");buffer.append("\r\n");
		buffer.append("	<DORM-EXT>");
		buffer.append("pptx");
		buffer.append("</DORM-EXT>");buffer.append("\r\n");

		// 원본 문서의 절대 경로
		buffer.append("	<DORM-PATH>");
		File docFile = new File(docFilePathName);
		// Backslashes become slashes before escaping, so "C:\docs\a.pptx" is written as
		// "C:/docs/a.pptx".
		buffer.append(StrUtil.cvtToXMLString(docFile.getAbsolutePath().replace('\\', '/')).trim());
		buffer.append("</DORM-PATH>");
		buffer.append("\r\n");

		return buffer.toString();
	}

	private void writeContentLine(OutputStreamWriter xmlWriter, PptxData data, String point, boolean writeGID) throws IOException {
		String sztext = data.getText();
		// A skipped node still uses up its index in the caller, so points can have gaps, such as
		// 1,1 followed by 1,3.
		if (sztext == null || sztext.trim().equals("")) return;
		sztext = StrUtil.cvtToXMLString(sztext).trim();

		// Type codes 'i', 'o', 'c' and 'p' select their own elements; any other code is written as
		// DORM-TEXT.
		String dormtype = "DORM-TEXT";
		if (data.getType() == 'i') {
			dormtype = "DORM-IMAGE";
		} else if (data.getType() == 'o') {
			dormtype = "DORM-OBJECT";
		} else if (data.getType() == 'c') {
			dormtype = "DORM-CELL";
		} else if (data.getType() == 'p') {
			dormtype = "DORM-IMAGE-PATH";
		}

		// The gid attribute appears only for a nonzero group id and only when image output was
		// requested.
		if (data.getGID() != 0 && writeGID) {
			xmlWriter.write("	<" + dormtype + " gid=\"" + data.getGID() + "\">");
		} else {
			xmlWriter.write("	<" + dormtype + ">");
		}
		xmlWriter.write(point);xmlWriter.write(" ");xmlWriter.write(sztext);
		xmlWriter.write("</" + dormtype + ">");xmlWriter.write("\r\n");
	}

	public boolean pptxTOxml(String source, String target, String outFoldername) {
		return pptxTOxml(source, target, outFoldername, null, false);
	}

	/**
	 * 슬라이드 순서대로 ppt/slides/slideN.xml을 파싱하여 DOR XML로 저장한다.
	 * @param imgPath 이미지 썸네일 저장 폴더 (null이면 이미지 정보를 빼고 텍스트만 쓴다)
	 */
	public boolean pptxTOxml(String source, String target, String outFoldername, String imgPath, boolean makeImage) {
		OutputStreamWriter xmlWriter = null;
		boolean result = false;

		try {
			xmlWriter = new OutputStreamWriter(new FileOutputStream(new File(target)), "UTF8");
			xmlWriter.write(xmlHeader(source));

			List<String> slideList = FileUtil.getFilePathListSorted(
					outFoldername + "/ppt/slides", "slide[0-9]+.xml");
			for (int j = 0; j < slideList.size(); j++) {
				// 슬라이드마다 파서와 노드 목록을 새로 만든다 (제목은 슬라이드 맨 앞에 들어간다)
				ArrayList<PptxData> nodes = new ArrayList<PptxData>();
				ParserFromPptx ps = new ParserFromPptx();
				if (imgPath == null) {
					ps.processSAX(slideList.get(j), nodes, thumbnails, gid);
				} else {
					ps.processSAX(slideList.get(j), nodes, imgPath, thumbnails, gid, makeImage);
				}
				ps.makeObjectPoint();
				// This adds the map's current size after each slide, and the map is never cleared
				// between slides.
				imageCount += thumbnails.size();

				for (int i = 0; i < nodes.size(); i++) {
					// The point is 1-based; for example, the third node of the second slide gets
					// "2,3".
					writeContentLine(xmlWriter, nodes.get(i), (j + 1) + "," + (i + 1), imgPath != null);
				}
			}
			xmlWriter.write("</DORM-DOCUMENT-BODY>");
			xmlWriter.flush();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (xmlWriter != null) xmlWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public int getImageCount() {
		return imageCount;
	}
}
