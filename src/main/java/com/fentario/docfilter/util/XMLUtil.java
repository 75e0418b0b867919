/*
 * Escapes the XML characters &, <, > and the double quote as entities and turns control characters
 * into spaces, or decodes those entities back; both directions rely on doReplace's plain substring
 * replacement.
 */
package com.fentario.docfilter.util;

/**
 * XML문서와 관련된 유틸리티 
 *
 */
public class XMLUtil {
    /**
     * 제어문자를 공백으로 치환한다.
     * 
     * @param str
     * @return
     */
    public static String controlCharEncode(String str) {
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            // CONTROL also covers tab, newline and carriage return, so line breaks become spaces
            // too.
            if (Character.getType(ch[i]) == Character.CONTROL)
                ch[i] = ' ';
        }
        return new String(ch);
    }

    public static String spCharEncode(String str) {
        // Ampersand goes first so the entities added after it are not escaped again; "<" gives
        // "&lt;", not "&amp;lt;".
        str = XMLUtil.doReplace(str, "&", "&amp;");
        str = XMLUtil.doReplace(str, "<", "&lt;");
        str = XMLUtil.doReplace(str, ">", "&gt;");
        str = XMLUtil.doReplace(str, "\"", "&quot;");
        str = controlCharEncode(str);
        return str;
    }

    public static String spCharDecode(String str) {
        str = XMLUtil.doReplace(str, "&lt;", "<");
        str = XMLUtil.doReplace(str, "&gt;", ">");
        str = XMLUtil.doReplace(str, "&quot;", "\"");
        // Ampersand comes last so "&amp;lt;" decodes to the text "&lt;" rather than to "<".
        str = XMLUtil.doReplace(str, "&amp;", "&");
        return str;
    }
    
    public static String doReplace(String sSource, String sToReplace, String sReplaceWith) {
        int iStart = 0;
        int iPos = 0;
        int iReplLength = sToReplace.length();
        int iSourceLength = sSource.length();

        StringBuffer sb = new StringBuffer();

        while (iStart < iSourceLength
                && (iPos = sSource.indexOf(sToReplace, iStart)) > -1) {
            if (iPos > iStart) {
                sb.append(sSource.substring(iStart, iPos));
            }

            sb.append(sReplaceWith);
            // Scanning resumes past each match, so matches never overlap: replacing "aa" with "b"
            // in "aaa" gives "ba".
            iStart = iPos + iReplLength;
        }

        if (iStart < iSourceLength) {
            sb.append(sSource.substring(iStart));
        }

        return sb.toString();
    }
}
