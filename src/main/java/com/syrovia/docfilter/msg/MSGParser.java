/*
 * Turns an Outlook message into DOR XML. The subject, sender, recipients, CC and plain-text body
 * are appended one per line. Each attachment that has data is written into a new random subfolder
 * of the temp directory and sent back through the document pipeline, and its text is appended. The
 * combined text then goes to Text2DORXML. The method is synchronized, so conversions run one at a
 * time.
 */
package com.syrovia.docfilter.msg;

import com.syrovia.docfilter.eml.EMLFilter;
import com.syrovia.docfilter.util.Text2DORXML;
import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.DocToXML;
import com.fentario.docfilter.FilterProperties;
import com.fentario.docfilter.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.AttachmentChunks;

/**
 * Outlook 메시지(.msg, OLE)를 POI HSMF로 읽어 DOR XML로 변환한다.
 */
public class MSGParser {
	public static synchronized boolean msg2xml(String source, String target) throws Exception {
		StringBuffer xmlString = new StringBuffer();

		MAPIMessage msg = new MAPIMessage(source);
		// 없는 항목은 예외 대신 null 로 받는다
		msg.setReturnNullOnMissingChunk(true);

		// Any missing field comes back null and is skipped. "\r\n" becomes "\n", so each field
		// ends with exactly one newline.
		String[] fields = { msg.getSubject(), msg.getDisplayFrom(), msg.getDisplayTo(), msg.getDisplayCC(), msg.getTextBody() };
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null)
				xmlString.append(fields[i].replace("\r\n", "\n") + "\n"); // Outlook 은 줄끝이 \r\n
		}

		// 첨부파일은 임시폴더에 풀어서 각각 필터링한다
		AttachmentChunks[] attachments = msg.getAttachmentFiles();
		if (attachments.length > 0) {
			Random rand = new Random();
			// The folder name is two random numbers joined by an underscore, so concurrent runs
			// are unlikely to share a folder.
			String tempdir = new File(FilterProperties.TEMP_DIR, "" + Math.abs(rand.nextInt()) + "_" + Math.abs(rand.nextInt())).getCanonicalPath();
			new File(tempdir).mkdirs();

			EMLFilter oFilter = new EMLFilter();
			for (int i = 0; i < attachments.length; i++) {
				AttachmentChunks att = attachments[i];
				if (att.attachData == null)
					continue;
				// The name falls back from the long name to the short name, then to "attach" plus
				// the index, for example "attach2".
				String name = att.attachLongFileName != null ? att.attachLongFileName.getValue()
						: att.attachFileName != null ? att.attachFileName.getValue() : "attach" + i;
				oFilter.buildAttachFile(tempdir, name, new ByteArrayInputStream(att.attachData.getValue()));
			}

			File filesOrDir[] = new File(tempdir).listFiles();
			// Only regular files at the top of the folder are filtered. A failing attachment is
			// printed and skipped, and the rest still run.
			for (int i = 0; i < filesOrDir.length; i++) { // for files
				File fileOrDir = filesOrDir[i];
				if (fileOrDir.isFile()) {
					try {
						String dorXML = DocToXML.parseToString(fileOrDir);
						if (dorXML != null) {
							xmlString.append(DocFilter.getTextFromDORXml(dorXML));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			FileUtil.deleteTree(tempdir);
		}

		return Text2DORXML.toDORXML(source, "msg", xmlString.toString(), target);
	}
}
