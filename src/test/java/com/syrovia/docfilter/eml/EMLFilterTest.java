/*
 * Builds e-mail messages, either with JavaMail or as raw MIME text, and checks that
 * EMLFilter.parse splits them into subject, senders, receivers, copies, body text and saved
 * attachments. It also checks that DocFilter adds attachment text to a .eml file's text and leaves
 * no subfolder in the temp folder given to TestConf.
 */
package com.syrovia.docfilter.eml;

import static org.junit.Assert.*;

import com.fentario.docfilter.DocFilter;
import com.fentario.docfilter.TestConf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EMLFilterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parseGivesHeadersBodyAndAttachments() throws Exception {
		// An empty Properties suffices because the message is only written to bytes, never sent.
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		// The UTF-8 subject and sender name go into the header encoded, so the getters must decode
		// them to match.
		msg.setSubject("주간 보고 Weekly report", "UTF-8");
		msg.setFrom(new InternetAddress("kim@example.com", "김철수", "UTF-8"));
		msg.setRecipients(Message.RecipientType.TO, "lee@example.com, park@example.com");
		MimeBodyPart body = new MimeBodyPart();
		body.setText("Numbers are up this week.", "UTF-8");
		MimeBodyPart att = new MimeBodyPart();
		att.setDataHandler(new DataHandler(new ByteArrayDataSource("attached bytes".getBytes("UTF-8"), "application/octet-stream")));
		att.setFileName("data.bin");
		att.setDisposition(MimeBodyPart.ATTACHMENT);
		// Forcing base64 makes parse decode the part before the saved file can read back as
		// "attached bytes".
		att.setHeader("Content-Transfer-Encoding", "base64");
		MimeMultipart mp = new MimeMultipart();
		mp.addBodyPart(body);
		mp.addBodyPart(att);
		msg.setContent(mp);
		// saveChanges updates headers such as MIME-Version and Content-Type before writeTo
		// serializes the message.
		msg.saveChanges();
		ByteArrayOutputStream eml = new ByteArrayOutputStream();
		msg.writeTo(eml);

		EMLFilter filter = new EMLFilter();
		File dir = tmp.newFolder("att");
		assertTrue(filter.parse(new ByteArrayInputStream(eml.toByteArray()), dir.getPath()));
		assertEquals("주간 보고 Weekly report", filter.getSubject());
		// The sender comes back as "name <address>" with the name decoded, and receivers as bare
		// addresses. With no Cc header the copies are null rather than an empty array.
		assertArrayEquals(new String[] { "김철수 <kim@example.com>" }, filter.getSenders());
		assertArrayEquals(new String[] { "lee@example.com", "park@example.com" }, filter.getReceivers());
		assertNull(filter.getCarbonCopies());
		assertEquals("Numbers are up this week.", filter.getContents());
		String[] files = filter.getAttachedFiles();
		assertEquals(1, files.length);
		// The returned path must point at a readable file holding the decoded attachment bytes.
		assertEquals("attached bytes", new String(Files.readAllBytes(new File(files[0]).toPath()), "UTF-8"));

		// 첨부 경로가 없으면 첨부를 저장하지 않는다.
		EMLFilter noAttach = new EMLFilter();
		assertTrue(noAttach.parse(new ByteArrayInputStream(eml.toByteArray()), null));
		assertEquals(0, noAttach.getAttachedFiles().length);
	}

	/**
	 * Each part's text is its headers, a blank line and its body. Each part gets a "--XX" line
	 * before it, and "--XX--" closes the message; only LF line endings are used.
	 */
	private static String mail(String... parts) {
		StringBuilder sb = new StringBuilder("Subject: s\nMIME-Version: 1.0\nContent-Type: multipart/mixed; boundary=\"XX\"\n\n");
		for (String part : parts)
			sb.append("--XX\n").append(part).append('\n');
		return sb.append("--XX--\n").toString();
	}

	@Test
	public void bodyWithoutTypeParametersOrInlineWithoutName() throws Exception {
		EMLFilter plain = new EMLFilter();
		// A text/plain body with no charset parameter must still be read as the contents.
		assertTrue(plain.parse(new ByteArrayInputStream(mail("Content-Type: text/plain\n\nPlain body.").getBytes("UTF-8")), null));
		assertEquals("Plain body.", plain.getContents().trim());

		EMLFilter inline = new EMLFilter();
		// The inline part without a file name counts as the body. Only the part marked attachment
		// is saved, hence one file.
		String eml = mail("Content-Type: text/plain; charset=UTF-8\nContent-Disposition: inline\n\nInline body.",
				"Content-Type: text/plain; name=\"a.txt\"\nContent-Disposition: attachment; filename=\"a.txt\"\n\nattached");
		assertTrue(inline.parse(new ByteArrayInputStream(eml.getBytes("UTF-8")), tmp.newFolder("inline").getPath()));
		assertEquals("Inline body.", inline.getContents().trim());
		assertEquals(1, inline.getAttachedFiles().length);
	}

	@Test
	public void attachmentTextTakenAndTempFolderRemoved() throws Exception {
		File temp = tmp.newFolder("temp");
		TestConf.load(temp);
		File eml = TestConf.write(tmp.getRoot(), "a.eml", mail("Content-Type: text/plain; charset=UTF-8\n\nBody words.",
				"Content-Type: text/plain; name=\"n.txt\"\nContent-Disposition: attachment; filename=\"n.txt\"\nContent-Transfer-Encoding: base64\n\nYXR0YWNoZWQgd29yZHM="));
		String text = DocFilter.docToText(eml);
		assertTrue(text, text.contains("Body words.") && text.contains("attached words"));
		// No subfolder may remain in the folder passed to TestConf.load once docToText returns.
		assertEquals(0, temp.listFiles(File::isDirectory).length);
	}
}
