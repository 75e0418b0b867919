/*
 * Finds a byte array's character encoding. A byte order mark decides first. Otherwise the charset
 * parameter comes from the first meta http-equiv Content-Type tag with a quoted content attribute.
 * Each path returns null when nothing is found, and runtime errors also become null, so callers
 * supply their own default.
 */
package com.fentario.htmlfilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlEncodingFinder {

	private final static String ENCODING_UTF8 = "UTF-8";
	private final static String ENCODING_UCS2_LITTLE = "UTF-16LE";
	private final static String ENCODING_UCS2_BIG = "UTF-16BE";
	
	private final static String REGEX_META_TAG = "<[mM][eE][tT][aA].*?>"; 
	
	public static void main(String[] args) {
		
	}
	
	public String findEncoding(byte [] html){
		
		try {
			
			String encoding = checkUnicodeEncodings(html);
			if (encoding != null){
				return encoding;
			}
			
			return searchEncodingFromMetaTag(html);
		} catch (RuntimeException re){
			re.printStackTrace(System.err);
			return null;
		}		
	}
	
	/**
	 * Reads at most four leading bytes; EF BB BF 3C gives UTF-8 and FF FE 3C 00 gives UTF-16LE.
	 */
	String checkUnicodeEncodings(byte [] html){
		
		InputStream is = new ByteArrayInputStream(html);
		
		int len = 0;
		byte[] leadByte = new byte[10];
		
		leadByte[0] = (byte) 0xEF;
		leadByte[1] = (byte) 0xBB;
		leadByte[2] = (byte) 0xBF;
		try {
			len = is.read(leadByte, 0, 4);
		} catch (IOException ioe){
			len = 0;
		}
		
		// input of two bytes or less is not checked for a byte order mark
		if (len <= 2){
			return null;
		}
		
		if (leadByte[0] == (byte) 0xEF && leadByte[1] == (byte) 0xBB && leadByte[2] == (byte) 0xBF){
		    return ENCODING_UTF8;
		} else if (leadByte[0] == (byte)0xFF && leadByte[1] == (byte)0xFE) {
		    return ENCODING_UCS2_LITTLE;
		} else if (leadByte[0] == (byte)0xFE && leadByte[1] == (byte)0xFF) {
		    return ENCODING_UCS2_BIG;
		}

		return null;
	}

	String searchEncodingFromMetaTag(byte [] content){

		String encoding = null;
		try {
	
			String contentString = null;
			try {
				// US-ASCII decoding keeps the tag markup readable whatever the real encoding;
				// non-ASCII bytes just become replacement characters.
				contentString = new String(content, "US-ASCII");
			} catch (UnsupportedEncodingException uee){
				return null;
			}
			
			Matcher matcherMeta = Pattern.compile(REGEX_META_TAG, Pattern.DOTALL).matcher(contentString);
			while (matcherMeta.find()){
				// The whole tag is lowercased before matching, so the returned name is lowercase,
				// as in "euc-kr".
				String metaTag = matcherMeta.group().toLowerCase();
				if (metaTag.indexOf("http-equiv") >= 0 && metaTag.indexOf("Content-Type".toLowerCase()) >= 0){
					// The value must close with the same quote character it opened with; unquoted
					// content values don't match.
					String regexContent = "content=([\"'])(.*?)\\1";
					Matcher matcherContent = Pattern.compile(regexContent).matcher(metaTag);
					if (matcherContent.find()){
						String contentType = matcherContent.group(2);
						encoding = parseEncodingFromContentType(contentType);
						// The search stops at the first such meta tag that has a content value,
						// even if that value has no charset.
						break;
					}
				}
			}
	
			if (encoding == null){
				return null;
			}
	
			encoding = encoding.trim();
	
			if (encoding.indexOf('"') >= 0){
				encoding = encoding.replaceAll("\"", "");
			}
	
			// A name the JVM can't decode gives null here instead of an exception in the caller.
			if (!Charset.isSupported(encoding)){
				return null;
			}
			
			return encoding;

		} catch (RuntimeException re){
			return null; 
		}

	}
	
	private String parseEncodingFromContentType(String contentType){

		String encoding = null;
		try {

			StringTokenizer tokenizer = null;
			String token = null;
	
			// For "text/html; charset=utf-8" the second token yields "utf-8"; "charset=" has no
			// value token, so the result stays null.
			tokenizer = new StringTokenizer(contentType, ";");
			while (tokenizer.hasMoreTokens()){
				token = tokenizer.nextToken().trim();
				if (token.indexOf("charset") >= 0){
					// tokenizer now splits the charset token on "=", so the while loop continues
					// over those pieces rather than over later ";" parts.
					tokenizer = new StringTokenizer(token, "=");
					
					// takes "charset"
					tokenizer.nextToken().trim();

					// takes encoding word
					try {
						encoding = tokenizer.nextToken().trim();	
					} catch (NoSuchElementException nsee){
						// no encoding value after the "charset"
					}
					
				}
			}

		} catch (RuntimeException re){
		}
		
		return encoding;
	}
	
}
