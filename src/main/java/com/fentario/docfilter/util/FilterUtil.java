package com.fentario.docfilter.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 필터들이 공통으로 쓰는 문자열/파일 함수
 */
public class FilterUtil {

	/**
	 * source 파일을 target 으로 복사한다.
	 */
	public static void copyFile(String source, String target) throws IOException {
		// REPLACE_EXISTING overwrites an existing target instead of failing with
		// FileAlreadyExistsException.
		Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Xml에서 허용하지 않는 문자를 ch 로 치환한다.
	 */
	public static String replace_invalid(String line, char ch) {
		StringBuilder sb = new StringBuilder(line.length());
		// Steps by code point, so a surrogate pair is checked and kept as one character. For "a😀"
		// the index moves by 1, then by 2.
		for (int i = 0; i < line.length(); i += Character.charCount(line.codePointAt(i))) {
			int c = line.codePointAt(i);
			// Each invalid code point becomes exactly one ch, so the result has as many code
			// points as the input.
			sb.appendCodePoint(StrUtil.bIsValiedXMLChar(c) ? c : ch);
		}
		return sb.toString();
	}

	/**
	 * 연이은 공백을 공백 1개로 바꾸고 앞뒤 공백을 없앤다.
	 */
	public static String inner_trim(String line) {
		// \s matches only ASCII whitespace, so a no-break space stays. Example: " a \t\n b "
		// becomes "a b".
		return line.replaceAll("\\s+", " ").trim();
	}

	/**
	 * 글자나 숫자 없이 특수문자로만 구성된 경우 true
	 */
	public static boolean is_nonchar(String line) {
		// Checks UTF-16 units one at a time, so a letter outside the BMP counts as a special
		// character. An empty line returns true.
		for (int i = 0; i < line.length(); i++) {
			if (Character.isLetterOrDigit(line.charAt(i)))
				return false;
		}
		return true;
	}
}
