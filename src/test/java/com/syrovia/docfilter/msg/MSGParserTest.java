/*
 * Builds a minimal Outlook .msg as a POIFS file with subject, sender-name and body string streams
 * plus one attachment folder. It then checks the order of DocFilter's text output and that no
 * folder is left in the temp folder.
 */
package com.syrovia.docfilter.msg;

import static org.junit.Assert.*;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MSGParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void subjectSenderBodyAndAttachment() throws Exception {
		TestConf.load(tmp.getRoot());
		// HSMF 문자열 스트림: __substg1.0_<property id><type 001F = UTF-16LE>
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDocument(new ByteArrayInputStream("Meeting notes".getBytes("UTF-16LE")), "__substg1.0_0037001F");
		fs.createDocument(new ByteArrayInputStream("Kim Alice".getBytes("UTF-16LE")), "__substg1.0_0C1A001F");
		fs.createDocument(new ByteArrayInputStream("Hello Bob\r\nsee you <soon>".getBytes("UTF-16LE")), "__substg1.0_1000001F");
		// 첨부파일: 긴 파일명(3707) 과 데이터(3701, 0102 = binary)
		DirectoryEntry att = fs.createDirectory("__attach_version1.0_#00000000");
		att.createDocument("__substg1.0_3707001F", new ByteArrayInputStream("note.txt".getBytes("UTF-16LE")));
		// The attachment data is UTF-8 bytes in a binary stream, while its name stream is UTF-16LE
		// like the others.
		att.createDocument("__substg1.0_37010102", new ByteArrayInputStream("attached words".getBytes("UTF-8")));
		File f = new File(tmp.getRoot(), "a.msg");
		OutputStream out = new FileOutputStream(f);
		fs.writeFilesystem(out);
		out.close();
		// Expected order is subject, sender name, body, then attachment text. "\r\n" in the body
		// becomes "\n", and "<soon>" stays literal.
		assertEquals("Meeting notes\nKim Alice\nHello Bob\nsee you <soon>\nattached words\n", DocFilter.docToText(f));
		// 첨부파일을 풀었던 임시폴더는 남지 않는다
		assertEquals(0, tmp.getRoot().listFiles(File::isDirectory).length);
	}
}
