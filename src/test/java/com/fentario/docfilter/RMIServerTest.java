package com.fentario.docfilter;

import static org.junit.Assert.*;

import com.fentario.docfilter.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RemoteServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RMIServerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void docToDORXmlThroughServer() throws Exception {
		int port;
		// Port 0 picks a free loopback port. It is closed at once so the server can bind it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String server = "SERVER_PORT=" + port;
		File a = TestConf.write(tmp.getRoot(), "a.txt", "first line\n");
		File b = TestConf.write(tmp.getRoot(), "b.txt", "second <line>\n");

		// 서버가 없으면 로컬에서 변환한다
		TestConf.load(tmp.getRoot(), "SERVER_IP=127.0.0.1", server);
		assertTrue(DocFilter.docToDORXml(a).contains("<DORM-TEXT>1 first line</DORM-TEXT>"));

		// 서버: IN2_HOME/conf/in2docfilter.ini 를 읽어 registry 를 만들고 bind 한다
		TestConf.load(tmp.newFolder("conf"), server);
		// IN2_HOME makes the server read tmp/conf/in2docfilter.ini.
		System.setProperty("IN2_HOME", tmp.getRoot().getPath());
		// the stub the registry hands out names this address, not the host name's
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		ByteArrayOutputStream calls = new ByteArrayOutputStream();
		// Each incoming remote call is logged with its method signature, so the test can tell that
		// a conversion went through the server.
		RemoteServer.setLog(calls);
		RMIMnSFilterServer.main(new String[0]);

		// 클라이언트: 서버를 거쳐 변환한다
		TestConf.load(tmp.getRoot(), "SERVER_IP=127.0.0.1", server);
		String xml = DocFilter.docToDORXml(a);
		assertTrue(xml, xml.contains("<DORM-TEXT>1 first line</DORM-TEXT>"));
		File out = new File(tmp.getRoot(), "b.xml");
		assertTrue(DocFilter.docToDORXml(b, out));
		xml = FileUtil.File2String(out, "UTF-8");
		assertTrue(xml, xml.contains("<DORM-TEXT>1 second &lt;line&gt;</DORM-TEXT>"));
		String log = calls.toString();
		// Both overloads, with and without an output file, must have reached the server.
		assertTrue(log, log.contains("RMIMnSFilter.docToDORXml_RMI(java.io.File,java.lang.String)"));
		assertTrue(log, log.contains("RMIMnSFilter.docToDORXml_RMI(java.io.File,java.lang.String,java.io.File)"));
		// 텍스트도 서버의 DOR XML 에서 뽑는다
		assertEquals("second <line>", DocFilter.docToText(b).trim());
		// Only log lines written after the last check are examined, so docToText itself must call
		// the server.
		log = calls.toString().substring(log.length());
		assertTrue(log, log.contains("RMIMnSFilter.docToDORXml_RMI(java.io.File,java.lang.String)"));
	}
}
