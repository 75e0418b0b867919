// part of the stand-in stubs/hwp-parser: reads an HWP file with hwplib and writes its paragraphs' text as DOR XML
// usage: java -cp "target/lib/*" stubs/HwpText.java source.hwp target.xml
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import kr.dogfoot.hwplib.reader.HWPReader;
import kr.dogfoot.hwplib.tool.textextractor.TextExtractMethod;
import kr.dogfoot.hwplib.tool.textextractor.TextExtractor;

public class HwpText {
	public static void main(String[] args) throws Exception {
		String text = TextExtractor.extract(HWPReader.fromFile(args[0]), TextExtractMethod.InsertControlTextBetweenParagraphText);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(args[1]), "UTF-8")) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DORM-DOCUMENT-BODY>\r\n");
			out.write("<DORM-EXT>hwp</DORM-EXT>\r\n<DORM-PATH>" + esc(args[0]) + "</DORM-PATH>\r\n");
			String[] lines = text.split("\n");
			for (int i = 0; i < lines.length; i++) {
				String line = esc(lines[i]).trim();
				if (line.length() > 0)
					out.write("<DORM-TEXT>" + (i + 1) + " " + line + "</DORM-TEXT>\r\n");
			}
			out.write("</DORM-DOCUMENT-BODY>");
		}
	}

	static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == '&') sb.append("&amp;");
			else if (ch == '<') sb.append("&lt;");
			else if (ch == '>') sb.append("&gt;");
			else if (ch == '"') sb.append("&quot;");
			else if (ch < 0x20 && ch != '\t' || ch == 0xFFFE || ch == 0xFFFF) sb.append(' ');
			else sb.append(ch);
		}
		return sb.toString();
	}
}
