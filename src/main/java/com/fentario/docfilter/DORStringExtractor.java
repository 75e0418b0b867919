/*
 * Collects the text of a DORXML-style document as one delimited string. parseDORXML runs a SAX
 * parse with this object as the content handler. startElement clears the per-element text buffer
 * and characters fills it. endElement moves the part after the first space into the shared result
 * buffer, followed by a separator. The result buffer is never cleared, so reusing one instance
 * across calls keeps earlier output at the front of each result.
 */
package com.fentario.docfilter;

import com.fentario.docfilter.util.FileUtil;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class DORStringExtractor extends DefaultHandler {

    public static final String seperator = "/@#@/";
    /**
     * When set, replaces the default separator after every text chunk appended in endElement.
     */
    public String m_seperator = null;

    private StringBuffer stringContent = new StringBuffer();
    private StringBuffer stringTemp = new StringBuffer();

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) {
        // Text is gathered per element, so only characters seen since the latest opening tag reach
        // endElement.
        stringTemp.setLength(0);
    }

    @Override
    public void endElement(String uri, String name, String qName) {

        if (name.equalsIgnoreCase("DORM-DOCUMENT-BODY") || name.equalsIgnoreCase("DORM-EXT") || name.equalsIgnoreCase("DORM-PATH")) {
            // 본문 텍스트가 아닌 요소는 무시한다.
        } else {
            // Text without a space is dropped. For example "3 hello" yields "hello" plus the
            // separator, which strips the line-number prefix Text2DORXML writes before each line.
            int pos = stringTemp.indexOf(" ");
            if (pos != -1) {
                String str = stringTemp.substring(pos + 1);
                stringContent.append(str);
                stringContent.append(m_seperator != null ? m_seperator : seperator);
            }
        }

    }

    @Override
    public void characters(char ch[], int start, int length) {
        try {
            if (length < 1) {
                return;
            }
            // Chunks that are only a line break (CR, LF, CRLF or LFCR) are skipped, so formatting
            // between tags does not enter the buffer.
            if (length == 1 && (ch[start] == '\r' || ch[start] == '\n')) {
                return;
            }
            if (length == 2 && (ch[start] == '\r' || ch[start] == '\n') && (ch[start + 1] == '\n' || ch[start + 1] == '\r')) {
                return;
            }

            for (int i = start; i < (start + length); i++) {
                stringTemp.append(ch[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String parseDORXML(String content) throws Exception {
        return parseDORXML(new InputSource(new StringReader(content)));
    }

    public String parseDORXML(InputSource source) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // 외부 엔티티 및 외부 DTD 로딩 차단
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser sp = spf.newSAXParser();

        // 파서 생성
        ParserAdapter pa = new ParserAdapter(sp.getParser());

        // SAX 이벤트 발생시 이벤트 핸들러 처리...
        pa.setContentHandler(this);

        // SAX 이벤트 처리 시작...
        pa.parse(source);

        return stringContent.toString();
    }

    public static void main(String[] args) throws Exception {
        DORStringExtractor extractor = new DORStringExtractor();
        String str = FileUtil.File2String("c:\\temp\\filter\\Shibuya.pm Tech Talks #8 on ustream.xml.txt");
        System.out.println(extractor.parseDORXML(str));
    }

}
