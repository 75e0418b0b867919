/*
 * Exercises HtmlArticleExtractor, HtmlEncodingFinder and HtmlFilter on inline HTML. It covers
 * picking an article's title and body out of table layouts and finding a charset from a byte order
 * mark or a meta tag. It also covers decoding and filtering HTML bytes, including null input,
 * which leaves an error message.
 */
package com.fentario.htmlfilter;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class HtmlLibTest {

	@Test
	public void analyzeContentFindsTitleAndBody() {
		String html = "<html><head><title>Site</title></head><body>"
			+ "<table><tr><td>Home | News</td></tr></table>"
			+ "<table><tr><td><h1>Harbour bridge reopens after repairs</h1>"
			+ "<p>The old harbour bridge opened again on Monday after six months of work.</p>"
			+ "<p>Traffic is expected to return to normal this week.</p></td></tr></table>"
			+ "</body></html>";
		// The title is expected from the h1, not from <title> ("Site"). The navigation table "Home
		// | News" must not reach the body.
		Map map = new HtmlArticleExtractor().analyzeContent(html);
		assertEquals("Harbour bridge reopens after repairs", map.get(HtmlArticleExtractor.TITLE));
		String body = (String) map.get(HtmlArticleExtractor.BODY);
		assertTrue(body, body.contains("opened again on Monday") && body.contains("return to normal"));
		assertFalse(body, body.contains("Home | News"));
	}

	@Test
	public void analyzeContentAgainNestedTablesOrNoBody() {
		String html = "<html><body>"
			+ "<table><tr><td><table><tr><td>Menu one</td></tr></table><table><tr><td>Menu two</td></tr></table></td></tr></table>"
			+ "<table><tr><td><table><tr><td>The old harbour bridge opened again on Monday after six months of work.</td></tr></table>"
			+ "<table><tr><td>Footer links</td></tr></table></td></tr></table></body></html>";
		HtmlArticleExtractor extractor = new HtmlArticleExtractor();
		// Running twice on one extractor must give the same body, so nothing left from the first
		// call may change the second.
		for (int i = 0; i < 2; i++) {
			String body = (String) extractor.analyzeContent(html).get(HtmlArticleExtractor.BODY);
			assertEquals("The old harbour bridge opened again on Monday after six months of work.\n", body);
		}
		// There is no body element here, and the body below is empty; both give an empty map.
		assertTrue(extractor.analyzeContent("<p>A paragraph without any body tag around it.</p>").isEmpty());
		assertTrue(extractor.analyzeContent("<html><body></body></html>").isEmpty());
	}

	@Test
	public void findEncodingFromBomMetaOrNone() throws Exception {
		HtmlEncodingFinder finder = new HtmlEncodingFinder();
		// Bytes EF BB BF give "UTF-8" and FF FE give "UTF-16LE". A meta charset comes back
		// lower-cased ("EUC-KR" becomes "euc-kr") whatever the attribute order, and null is
		// returned when there is neither a mark nor a meta charset.
		assertEquals("UTF-8", finder.findEncoding(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '<', 'p', '>' }));
		assertEquals("UTF-16LE", finder.findEncoding(new byte[] { (byte) 0xFF, (byte) 0xFE, '<', 0 }));
		assertEquals("euc-kr", finder.findEncoding(
			"<html><head><META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=EUC-KR\"></head></html>".getBytes("US-ASCII")));
		assertEquals("utf-8", finder.findEncoding(
			"<meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\">".getBytes("US-ASCII")));
		assertNull(finder.findEncoding("<html><body>plain</body></html>".getBytes("US-ASCII")));
	}

	@Test
	public void filterHtmlDecodesByItsCharsetAndReportsNull() throws Exception {
		HtmlFilter filter = new HtmlFilter();
		// The bytes are EUC-KR as the meta tag says, so the Hangul survives only if filterHtml
		// decodes by that charset.
		byte[] html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=EUC-KR\"></head><body><p>\uD55C\uAE00 text</p></body></html>".getBytes("EUC-KR");
		assertTrue(filter.filterHtml(html).contains("\uD55C\uAE00 text"));
		// In the String overload, a newline inside a paragraph becomes a space and the result ends
		// with a newline.
		assertEquals("The old harbour bridge opened again.\n", filter.filterHtml("<html><body><p>The old harbour\nbridge opened again.</p></body></html>"));
		// The cast selects the byte[] overload; null input returns null and records the message
		// checked next.
		assertNull(filter.filterHtml((byte[]) null));
		assertEquals("null HTML byte array", filter.getLastErrorMessage());
	}
}
