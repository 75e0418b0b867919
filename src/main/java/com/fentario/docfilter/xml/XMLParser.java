package com.fentario.docfilter.xml;

import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xml(inx, mif) 문서의 텍스트 노드를 DOR XML로 변환한다.
 */
public class XMLParser extends DefaultHandler {

	private OutputStreamWriter m_writer;
	private StringBuffer m_text = new StringBuffer();
	private int m_lineCount = 0;

	private XMLParser(OutputStreamWriter writer) {
		m_writer = writer;
	}

	/**
	 * xml 2 DOR xml로 변환한다
	 * @param source xml 파일 경로
	 * @param target 생성될 DOR xml 파일 경로
	 * @return true if successful, false if the source is not well-formed
	 */
	public static boolean parse_xml(String source, String target) throws Exception {
		OutputStreamWriter writer = null;
		boolean result = false;
		try {
			String ext = StrUtil.getFileExt(new File(source).getName()).toLowerCase();
			writer = new OutputStreamWriter(new FileOutputStream(new File(target)), "UTF8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.write("\r\n");
			writer.write("<DORM-DOCUMENT-BODY>");
			writer.write("\r\n");
			writer.write("<DORM-EXT>" + ext + "</DORM-EXT>");
			writer.write("\r\n");
			writer.write("<DORM-PATH>" + StrUtil.cvtToXMLString(source) + "</DORM-PATH>");
			writer.write("\r\n");

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 외부 엔티티 및 외부 DTD 로딩 차단
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new File(source), new XMLParser(writer));

			writer.write("</DORM-DOCUMENT-BODY>");
			result = true;
		} catch (SAXParseException e) {
			// well-formed 가 아닌 문서
			result = false;
		} finally {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
		return result;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
		writeText();
	}

	@Override
	public void endElement(String uri, String name, String qName) throws SAXException {
		writeText();
	}

	@Override
	public void characters(char ch[], int start, int length) {
		m_text.append(ch, start, length);
	}

	// 모인 텍스트 노드를 번호와 함께 한 줄로 쓴다. 빈 노드는 건너뛴다.
	private void writeText() throws SAXException {
		String line = m_text.toString().trim();
		m_text.setLength(0);
		if (line.length() == 0)
			return;
		m_lineCount++;
		try {
			m_writer.write("<DORM-TEXT>" + m_lineCount + " " + StrUtil.cvtToXMLString(line) + "</DORM-TEXT>");
			m_writer.write("\r\n");
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
