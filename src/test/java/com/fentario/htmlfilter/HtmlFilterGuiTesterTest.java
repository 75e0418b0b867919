/*
 * Serves one fixed article page from a local HTTP server and opens the HtmlFilterGuiTester window.
 * It types the server URL into the window's text field, fires the field's action, and polls the
 * "Filtered" and "Analyzed" tabs until the article text and title appear. The test is skipped
 * without a display, and the server and all frames are shut down in finally.
 */
package com.fentario.htmlfilter;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HtmlFilterGuiTesterTest {

	@Test
	public void urlFieldFillsTheTabs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final byte[] page = ("<html><head><title>Site</title></head><body>"
			+ "<table><tr><td><h1>Harbour bridge reopens after repairs</h1>"
			+ "<p>The old harbour bridge opened again on Monday after six months of work.</p></td></tr></table>"
			+ "</body></html>").getBytes("US-ASCII");
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path under "/" gets the same page with its exact length, so "/page.html" in the
		// URL is arbitrary.
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		try {
			HtmlFilterGuiTester.main(new String[0]);
			JTabbedPane tabs = null; // 탭은 URL 필드 다음에 붙는다
			// Frames are searched every 100 ms for up to 20 s; tabs stays null on timeout and the
			// assertion below fails.
			for (long end = System.currentTimeMillis() + 20000; tabs == null && System.currentTimeMillis() < end; Thread.sleep(100))
				for (Frame f : Frame.getFrames())
					if (tabs == null) tabs = find(f, JTabbedPane.class);
			assertNotNull("no window", tabs);
			final JTextField field = find(SwingUtilities.getWindowAncestor(tabs), JTextField.class);
			JTextArea filtered = area(tabs, "Filtered"), analyzed = area(tabs, "Analyzed");
			// Swing components are changed on the event thread. postActionEvent fires the field's
			// action listeners as if Enter were pressed.
			SwingUtilities.invokeLater(() -> {
				field.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
				field.postActionEvent();
			});
			// On timeout the loop simply ends, and the assertions below print the tab texts.
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& !analyzed.getText().startsWith("TITLE:"); Thread.sleep(100));
			assertTrue(filtered.getText(), filtered.getText().contains("opened again on Monday after six months"));
			assertTrue(analyzed.getText(), analyzed.getText().contains("TITLE:\n\nHarbour bridge reopens after repairs"));
		} finally {
			server.stop(0);
			for (Frame f : Frame.getFrames()) f.dispose();
		}
	}

	/**
	 * Expects the titled tab to hold a JScrollPane viewing a JTextArea. A missing title gives
	 * index -1 and getComponentAt throws.
	 */
	private static JTextArea area(JTabbedPane tabs, String title) {
		return (JTextArea) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab(title))).getViewport().getView();
	}

	/**
	 * Depth-first search that checks c itself before its children and returns the first instance
	 * of type, or null.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) return t;
			}
		return null;
	}
}
