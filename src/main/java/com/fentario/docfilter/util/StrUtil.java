package com.fentario.docfilter.util;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 문자열 관련 유틸리티
 */

public class StrUtil {
    /**
	 * 문자열 배열을 ","로 이어 붙인다.
	 * @param strarray
	 */
	public static String mergeStr(String[] strarray) {
        StringBuffer sb = null;
        sb = new StringBuffer();
        
        
        // An empty array gives "".
        for(int i=0;i<strarray.length;i++){
        	if(i!=0){
        		sb.append(",");
        	}
    		sb.append(strarray[i]);
      	}
		return sb.toString();
	}
	
	/**
	 * UTF8+BOM을 벗겨낸다.
	 * @param str
	 * @return
	 */
	public static String utf8trim(String str) {
		byte[] strByte = null;
		try {
			strByte = str.getBytes("UTF-8");
			// EF BB BF is the UTF-8 encoding of U+FEFF. Only one leading mark is removed. On an
			// encoding failure this method returns null.
			if (strByte.length >= 3 && strByte[0] == (byte)0xef && strByte[1] == (byte)0xbb && strByte[2] == (byte)0xbf) {
				return new String(strByte, 3, strByte.length-3, "UTF-8");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return str;
	}
	
	
	/**
	 * 문자열 분리.
	 * @param str
	 * @param delim
	 * @return
	 */	
	public static String[] tokenize(String str, String delim) {
		StringTokenizer st = new StringTokenizer(str, delim);
		
		Vector v = new Vector();
		
		while(st.hasMoreTokens()){
			// Tokens are trimmed. StringTokenizer skips consecutive delimiters, so no empty tokens
			// are produced.
			String token = st.nextToken().trim();
			v.add(token);
		}
		
		String[] ret = new String[v.size()];
		for(int i=0; i<v.size(); i++)
			ret[i] = (String)v.get(i);
		
		return ret;
	}
	
	
    /**
     * &, <, >, ", '를 각각 &amp;, &lt;, &gt;, &quot;, &apos;로 변환한다.
     *
     * @param str String
     * @return String
     */
    public static String scConvert(String str) {
        // "&" must be replaced first. Otherwise the "&" in the entities added below would be
        // escaped again, and "<" would become "&amp;lt;".
        str = StrUtil.replaceStr(str, "&", "&amp;");
        str = StrUtil.replaceStr(str, "<", "&lt;");
        str = StrUtil.replaceStr(str, ">", "&gt;");
        str = StrUtil.replaceStr(str, "\"", "&quot;");
        str = StrUtil.replaceStr(str, "'", "&apos;");
        return str;
    }

    /**
     * XML에서 허용되는 문자인지 확인한다.
     * @param ch int (a code point)
     * @return boolean
     */
    public static boolean bIsValiedXMLChar(int ch)
    {
//      [2]   Char    ::=   #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD]
//                          | [#x10000-#x10FFFF]

        if ( ch == 0x09)
            return true;
        if ( ch == 0x0a)
            return true;
        if ( ch == 0x0d)
            return true;
        // This range stops below the surrogate block D800–DFFF. The next range stops at FFFD, so
        // FFFE and FFFF are rejected.
        if ( 0x20 <= ch && ch <= 0xd7ff)
            return true;
        if ( 0xe000 <= ch && ch <= 0xfffd)
            return true;
        if ( 0x10000 <= ch && ch <= 0x10ffff)
            return true;

        return false;
    }

    /**
     * XML 특수문자는 엔티티로 변환하고, XML에서 허용되지 않는 문자는 공백으로 치환한다.
     * @param str String
     * @return String
     */
    public static String cvtToXMLString(String str)
    {
        StringBuffer sb = null;

        sb = new StringBuffer();

        // The loop steps by code point, so a surrogate pair is checked and appended as one
        // character. A lone surrogate falls outside every allowed range and becomes a space.
        for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i)))
        {
            int ch = str.codePointAt(i);

            if (bIsValiedXMLChar(ch))
            {
                switch (ch)
                {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.appendCodePoint(ch);
                }
            }
            else
                sb.append(' ');
        }

        return sb.toString();
    }

    /**
     * 개행문자(\n, \r, \r\n)를 공백문자로 치환한다.
     *
     * @param str String
     * @return String
     */
    public static String cfConvert(String str) {
        // "\r\n" is replaced before "\r" and "\n", so a CRLF pair becomes one space, not two.
        str = StrUtil.replaceStr(str, "\r\n", " ");
        str = StrUtil.replaceStr(str, "\r", " ");
        str = StrUtil.replaceStr(str, "\n", " ");
        return str;

    }

    /**
     * 문자열을 끝에 널 문자가 붙은 char 배열로 변환한다.
     */
	public static char[] to_char_array(String source)
	{		
		int len = source.length();
		// One extra slot holds the terminating 0 char, so the array is length() + 1 long.
		char ca[] = new char[len+1];
		int i=0;
		for (; i<len; i++) 
		{
			ca[i] = source.charAt(i);
		}		
		// null to make it c style
		ca[i]=0;
		return ca;
    }
	
	
	
    public static String stringSeparator(String string) {
        if(string == null)
              return null;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < string.length(); i++ ) {
              sb.append(string.charAt(i));
              sb.append(" ");
        }
        return sb.toString();
    }
    
    /**
     * 문자열의 특정 캐릭터 개수를 추출한다
     *
     * @param str String
     * @param token String
     * @return int
     * @throws Exception Exception 	
     */
    public static int getCharCnt(String str, String token) throws Exception {
    	int retValue = 0;
    	
    	String temp = str;
    	while(token.length() > 0 && temp.indexOf(token) > -1) {
    		// Each match is cut out and the remaining text is joined, so a new match can form
    		// across the cut. "aabb" with "ab" counts 2. An empty token counts 0.
    		temp = StrUtil.deleteRangeStr(temp, temp.indexOf(token), temp.indexOf(token)+token.length());
    		retValue++;
    	}
    	
    	return retValue;
	}
    
    
    /**
     * 검색연산자를  치환 처리한다
     *
     * @param str String
     * @param view boolean
     * @return String
     */
    public static String replaceOpr(String str, boolean view) {
    	String retValue = "";
    	// The two arrays are parallel: opr[i] is replaced by oprRpc[i]. No placeholder contains an
    	// operator character, so the replacements do not interfere with each other.
    	String[] opr = new String[] { "&", "|", "!", "+", "-", "^", "~", "?", "*" };
		String[] oprRpc = new String[] { "$AND$", "$OR$", "$NOT$", "$REQUIRE$", "$PROHIBIT$", "$BOOST$", "$NEAR$", "$SWILDCARD$", "$MWILDCARD$" };

		retValue = StrUtil.getString(str);
		
		for (int i = 0; i < opr.length; i++) {
			if (view) {
				if (str.toUpperCase().indexOf(oprRpc[i]) > -1)
					retValue = StrUtil.replaceStr(retValue, oprRpc[i], opr[i]);
			} else {
				if (str.indexOf(opr[i]) > -1)
					retValue = StrUtil.replaceStr(retValue, opr[i], oprRpc[i]);
			}
		}
		
    	return retValue;
	}
    
    
    /**
     * boolean 값을 String으로 출력한다
     *
     * @param value boolean
     * @return String
     * @throws Exception Exception 	
     */
    public static String getBooleanStr(boolean value) throws Exception {
    	String retValue = "X";
    	
    	if (value) retValue = "O";
    	
    	return retValue;
	}
    
    
    /**
     * Reader를 String 으로 변환한다
     *
     * @param szReader Reader
     * @return String
     * @throws Exception Exception
     */
    public static Object getReaderStr(Reader szReader) throws Exception {
        if (szReader == null) return null;

        Object resultObject = null;
        Reader reader = szReader;
        StringBuffer sb = new StringBuffer();

        try {
            char[] charbuf = new char[4096];

            // read returns -1 at end of stream. The reader is not closed here, so the caller keeps
            // ownership of it.
            for (int i = reader.read(charbuf); i > 0; i = reader.read(charbuf)) {
                sb.append(charbuf, 0, i);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

        resultObject = sb.toString();

        return resultObject;
    }
    
    
    /**
     * 확장자명을 반환한다
     *
     * @param fileName
     * @return 
     */       
    public static String getFileExt(String fileName) {
    	// With no dot, lastIndexOf gives -1 and the whole name is returned. "a.tar.gz" gives "gz".
    	int loc=fileName.lastIndexOf(".");
    	return fileName.substring(loc+1);
    }
    
    
    /**
     * 특수문자 디코드
     *
     * @param str String
     * @return String
     */
    public static String spCharDecode(String str) {
        // "&amp;" is decoded last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
        str = replaceStr(str, "&lt;", "<");
        str = replaceStr(str, "&gt;", ">");
        str = replaceStr(str, "&quot;", "\"");
        str = replaceStr(str, "&amp;", "&");
        return str;
    }
    

    /**
     * 제어문자를 공백으로 치환 처리
     *
     * @param str String
     * @return String
     */
    public static String controlCharEncode(String str) {
    	char[] ch = str.toCharArray();
    	for (int i = 0; i < ch.length; i++)
    	{
    		// Character.CONTROL includes tab, LF and CR, so line breaks also become spaces.
    		if (Character.getType(ch[i]) == Character.CONTROL )
    			ch[i] = ' ';
    	}
    	return new String(ch);
    }
    
    
    /**
     * 특수문자를 변환한다
     *
     * @param str String
     * @return String
     */
    public static String spCharEncode(String str) {
        str = replaceStr(str, "&", "&amp;");
        str = replaceStr(str, "<", "&lt;");
        str = replaceStr(str, ">", "&gt;");
        str = replaceStr(str, "\"", "&quot;");
        // Control characters are replaced after entity encoding. The single quote is not encoded
        // here.
        str = controlCharEncode(str);
        return str;
    }
    
    
    /**
     * 자바스크립트 문자열 리터럴 안에 넣을 수 있도록 이스케이프한다.
     *
     * @param str String
     * @return String
     */
    private static String jsEscape(String str) {
    	if (str == null) return null;
    	// Backslashes are doubled first, so the backslashes added by the later replacements are
    	// not doubled again.
    	str = replaceStr(str, "\\", "\\\\");
    	str = replaceStr(str, "'", "\\'");
    	str = replaceStr(str, "\r", "\\r");
    	str = replaceStr(str, "\n", "\\n");
    	// "<" is written as \x3C, so a "</script>" inside the value cannot end the surrounding
    	// script block.
    	str = replaceStr(str, "<", "\\x3C");
    	return str;
    }
    
    
    /**
     * URL을 해당 페이지로 이동시킨다
     *
     * @param path String
     * @return String
     */
    public static String goURL(String path) {
    	StringBuffer jscript = new StringBuffer();
        
		jscript.append("\n <script> "); 
        	jscript.append("\n location.href='"+ jsEscape(path) +"'");
        	jscript.append("\n </script> ");
        
        return jscript.toString();
    }
    
    
    /**
     * Javascript Alert + URL을 해당 페이지로 이동시킨다
     *
     * @param Message String
     * @param path String
     * @return String
     */
    public static String goMsgURL(String Message, String path) {
    	StringBuffer jscript = new StringBuffer();
        
		jscript.append("\n <script> "); 
        	jscript.append("\n alert('"+ jsEscape(Message) +"'); ");
        	jscript.append("\n location.href='"+ jsEscape(path) +"'");
        	jscript.append("\n </script> ");
        
        return jscript.toString();
    }
    
    
    public static String getValue(HashMap hm, String keyName, int index) {
    	return StrUtil.getValue(hm, keyName, index, false);
    }
    
    public static String getValue(HashMap hm, String keyName, int index, boolean delHTML_BR) {
    	String value = StrUtil.getString(((ArrayList)hm.get(keyName)).get(index));
    	if(delHTML_BR) {
    		value = StrUtil.replaceStr(value, "<br>", "");
    		value = StrUtil.replaceStr(value, "<BR>", "");
    		
    		value = StrUtil.replaceStr(value, "<p>", "");
    		value = StrUtil.replaceStr(value, "<P>", "");
    	}
    	return value;
    }
    
    
    
    /**
     * String을 잘라낸다 
     *
     * @param str
     * @param getCharSize
     * @return 
     */
	public static String subStr(String str, int getCharSize) {
		// The result can be up to getCharSize + 3 characters long because "..." is appended.
		if(str.length() > getCharSize) return str.substring(0, getCharSize) + "...";
		else return str;
    }
	
	public static String subStr(String str, int startIndex, int endIndex) {
		// When the indexes do not fit the string, the input is returned unchanged.
		if(str.length() > startIndex && str.length() >= endIndex)
			return str.substring(startIndex, endIndex);
		return str;
    }
    
    public static String deleteRangeStr(String str, int fromIndex, int toIndex) {
    	return StrUtil.deleteRangeStr(str, fromIndex, toIndex, "");
    }
    
    /**
     * <pre>
     * fromIndex부터 toIndex 앞까지를 sep으로 바꾼다.
     * 범위가 문자열 끝에 닿으면 fromIndex 이후를 모두 잘라낸다.
     * </pre>
     *
     * @param str
     * @param fromIndex
     * @param toIndex
     * @param sep
     * @return
     */
    public static String deleteRangeStr(String str, int fromIndex, int toIndex, String sep) {
    	StringBuffer sb = new StringBuffer(str);
    	// When toIndex reaches the end, everything from fromIndex on is dropped and sep is not
    	// appended.
    	if(str.length() > toIndex) {
    		sb.replace(fromIndex , toIndex, sep); 
    	}else{
    		sb = new StringBuffer(str.substring(0, fromIndex));
    	}
		return sb.toString();
    }
    
    
    /**
     * <pre>
     * 특정 길이로 만들고, 초과된부분은 자른다
     * </pre>
     *
     * @param str String
     * @param length int
     */
    public static String setLength(String str, int length) {
    	StringBuffer sb = new StringBuffer();
    	
    	if(str.length() <= length) {
    		sb.append(str);
    		// Pads with spaces up to length. For example, "ab" with 4 gives "ab  ".
    		for(int i = 0; i < length-str.length() ; i++)
    			sb.append(" ");
    	}else{
    		sb.append(str.substring(0, length));
    	}
    	return sb.toString();
    }
    
    /**
     * <pre>
     * 단어별로 depthStr에 지정된 횟수만큼 반복해 가중치를 부여한다 
     * </pre>
     *
     * @param depthStr int[]
     * @param s String
     * @param sec String
     * @param willsec String
     * @return String
     */
    public static String keywordOfValue(int [] depthStr, String s, String sec, String willsec) {
    	int numOfValueIndex = 0;
    	boolean arrayIndexError = false;
    	int cnt = 0;
		StringBuffer sb = new StringBuffer();
			
		StringTokenizer st = new StringTokenizer(s, sec);
		
		while(st.hasMoreTokens()) {
			String word = st.nextToken().trim();
			
			if(cnt == 0 && arrayIndexError == false) {
				// This first lookup is outside the try, so an empty depthStr throws here.
				cnt = depthStr[numOfValueIndex];
			}
			
			// Example: depthStr {2,1}, "a b c", sec " ", willsec ",". This gives "a,a,b,c". Words
			// within the array are repeated and always followed by willsec. Words after it are
			// added once.
			for(int i=0; i<cnt; i++) {
				sb.append(word);
				sb.append(willsec);
			}
			
			if(arrayIndexError) {
				sb.append(word);
				if(st.hasMoreTokens()) sb.append(willsec);
			}
			
			try{
				numOfValueIndex++;
				cnt = depthStr[numOfValueIndex];
			}catch(IndexOutOfBoundsException e) {
				cnt = 0;
				arrayIndexError = true;
			}
			
		}
		return sb.toString();
    	
    }
    
    
    /**
     * TOP N 형태로 가중치 주는 함수
     * @param startMAXNum
     * @param s
     * @param currsec
     * @param willsec
     * @param weight
     * @return
     */
    public static String searchWordWeight(int startMAXNum, String s, String currsec, String willsec, int weight) {
    	// Builds descending weights, e.g. 3 gives {3,2,1}. With weight 1, "a b c d" gives "a^4 b^3
    	// c^2 d", and words past the array get no weight.
    	int[] boostNum =  new int[startMAXNum];
    	for(int i=0; i<boostNum.length;i++) {
    		boostNum[i] = startMAXNum--;
    	}
    	
    	
    	return searchWordWeight(boostNum, s, currsec, willsec, weight);
    }
    
    /**
     * <pre>
     * 단어별로 "^가중치"를 붙인다 
     * </pre>
     *
     * @param boostNum int[]
     * @param s String
     * @param currsec String
     * @param willsec String
     * @param weight int
     * @return
     */
    public static String searchWordWeight(int[] boostNum, String s, String currsec, String willsec, int weight) {
    	StringBuffer sb = new StringBuffer();
    	
    	StringTokenizer st = new StringTokenizer(s, currsec);
    	int idx = 0;
    	while(st.hasMoreTokens()) {
    		String word = st.nextToken().trim();
    		sb.append(word);
    		if(idx < boostNum.length) sb.append("^"+(boostNum[idx]+weight));
    		idx++;
    		if(st.hasMoreTokens()) sb.append(willsec);
    	}
    	
    	return sb.toString();
    }
    
    
    /**
     * 앞에서부터 getNum개의 토큰만 sec로 이어 반환한다
     *
     * @param str String
     * @param getNum int
     * @param sec String
     */
    public static String getTokens(String str, int getNum, String sec) {
		StringBuffer sb = new StringBuffer();
		
		// sec is both the delimiter character set and the joiner. For example, "a,b,c", 2, ","
		// gives "a,b".
		StringTokenizer st = new StringTokenizer(str, sec);
		int retNumCnt = 0;
		
		while(st.hasMoreTokens()) {
			String	word = st.nextToken().trim();
			boolean	isChecked = false;
			
			retNumCnt++;
			if(retNumCnt > getNum) isChecked = true;
			
			if(!isChecked) {
				sb.append(word);
				if(st.hasMoreTokens()) sb.append(sec);
			}
		}
		
		// When the limit cuts the list, the separator appended after the last kept token is
		// removed here.
		if(sb.toString().endsWith(sec)) sb.delete(sb.length() - sec.length(), sb.length());
		
		return sb.toString();
	}
    
    
    
    /**
     * 문장 끝 단어('이다.', '니다.', '한다.', '는다.') 뒤에 \n을 삽입한다.
     * @param str
     * @return String
     */
    public static String returnLine(String str) throws Exception {
    	String text = "";
    	if(str == null || "".equals(str)) return ""; 
    	String[] endSenteces = new String[]{"이다.", "니다.", "한다.", "는다."};
    	text = str;
		for(int i = 0; i < endSenteces.length; i++) {
			// Each ending keeps its period and is followed by "\n".
			text = StrUtil.replaceStr(text, endSenteces[i], endSenteces[i] + "\n");
		}
		return text;
    }
    
    
    /**
     * arraylist 컬럼값 ";" 로 합치기
     *
     * @param al
     * @return
     */
    
    public static ArrayList mergeArrayList(ArrayList al) {
    	
    	ArrayList arrangeValue = new ArrayList();
    	ArrayList[] tempArray = new ArrayList[al.size()];
    	
    	for(int i=0; i<al.size(); i++) tempArray[i] = (ArrayList)al.get(i);
    	
		// The row count is taken from the first inner list, so an empty al throws here. Each row
		// joins the columns with " ; ".
		for(int i=0; i<tempArray[0].size(); i++) {
			StringBuffer sb = new StringBuffer();
			for(int j=0; j<tempArray.length; j++) {
				sb.append(tempArray[j].get(i));
				if(j+1 < tempArray.length) sb.append(" ; ");
			}
			arrangeValue.add(sb.toString());
		}
		
		return arrangeValue;
    }
    
    /**
     * &, <, >를 XML 엔티티로 변환한다.
     * @param text
     * @return
     * @throws Exception
     */
    public static String mlString(String text) throws Exception {
    	text = StrUtil.replaceStr(text, "&", "&amp;");
    	text = StrUtil.replaceStr(text, "<", "&lt;");
    	text = StrUtil.replaceStr(text, ">", "&gt;");
    	return text;
    }
    
    
    
	/**
	 * iso8859-1 타입의 한글을 한글로 표현 
	 * 
	 * @param str
	 * @return
	 */
    public static String utf8DecodeString(String str) {
    	try{
        		// Treats each char as one ISO-8859-1 byte and decodes those bytes as UTF-8. On
        		// failure, the input is returned unchanged.
        		str = new String(str.getBytes("8859_1"), "UTF-8");
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return str;
    }
	
	/**
	 * UTF-8로 인코딩한 각 바이트를 %형태로 반환
	 *
	 * @param str
	 * @return
	 */
	public static String utf8EncodeString(String str) {
		String result = "";
		try{
			byte[] b_str = str.getBytes("UTF-8"); 

			for(int i=0; i<b_str.length; i++)
			{
				// A negative byte is sign-extended to eight hex digits, e.g. "FFFFFFEA", so only
				// the last two are kept. Bytes below 0x10 produce a single digit.
				String b_unit = Integer.toHexString(b_str[i]).toUpperCase();
				if(b_unit.length()==8)
					b_unit=b_unit.substring(6);
				result += "%";
				result += b_unit;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
    /**
     * 한글을 영문으로 변환
     *
     * @param ko String
     * @return String
     */
    public static String toEng(String ko) {
        if(ko == null)
              return null;
        String new_str = null;
        try {
            // If the encoding is unsupported, null is returned.
            new_str = new String(ko.getBytes("KSC5601"), "8859_1");
        } catch(UnsupportedEncodingException ex) {
              ex.getMessage();
        }
        return new_str;
    }
    
    
    /**
     * <pre>
     * 영문을 한글로 변환
     * </pre>
     * 
     * @param en String
     * @return String
     */
    public static String toKor(String en) {
        if(en == null)
              return null;
        String new_str = null;
        try {
            new_str = new String(en.getBytes("8859_1"), "KSC5601");
        } catch(UnsupportedEncodingException ex) {
              ex.getMessage();
        }
        return new_str;
    }
    
    /**
     * <pre>
     * from 인코딩의 바이트를 to 인코딩으로 해석해 변환
     * </pre>
     * 
     * @param target String
     * @param from String
     * @param to String
     * @return String
     */
    public static String toFormatEncode(String target, String from, String to) {
        if(target == null)
              return null;
        String new_str = null;
        try {
            // If the encoding is unsupported, null is returned. An unknown charset name here ends
            // in null, not an exception.
            new_str = new String(target.getBytes(from), to);
        } catch(UnsupportedEncodingException ex) {
              ex.getMessage();
        }
        return new_str;
    }
    
    
    /**
     * <pre>
     * 특정 글자를 변환
     * </pre>
     * 
     * @param str String
     * @param rep String
     * @param tok String
     * @return String
     */
    public static String replaceStr(String str, String rep, String tok) {
 		StringBuffer retStr = new StringBuffer();
		int i=0, j=0;

		if(str == null) return "";
		
		// The scan resumes after each match, so inserted text is never searched again. For
		// example, "a&b" with "&" to "&amp;" gives "a&amp;b". When nothing matches, i stays 0 and
		// the original string is returned.
		for(i=0; (j=str.indexOf(rep, i)) > -1; i=j+rep.length()) {
			retStr.append(str.substring(i, j));
			retStr.append(tok);
		}
			
		if(i == 0) return str;
		else if(i < str.length()) retStr.append(str.substring(i));

		return retStr.toString();
    }
    
    
    /**
     * <pre>
     * 특정 글자 개수
     * </pre>
     * 
     * @param str String
     * @param rep String
     * @return int
     */
    public static int countStr(String str, String rep) {
    	int retValue = 0;
 		int j = 0;
 		
 		for(int i=0; (j=str.indexOf(rep, i)) > -1; i=j+rep.length()) {
 			retValue++;
 		}
    	
 		return retValue;
    }
   
    /**
     * null이면 빈 문자열, 아니면 trim한 문자열을 반환한다.
     * 
     * @param text Object
     * @return String
     */
    public static String getString(Object text) {
    	String retValue = "";
    	if(text == null) return retValue;
    	retValue = text.toString().trim();
    	return retValue;
    }
    
    
    /**
     * <pre>
     * 어떤 문자열을 지정한 문자열로 교체 한다.
     * </pre>
     * 
     * @param sSource String 소스
     * @param sToReplace String 교체 대상
     * @param sReplaceWith String 교체할 문자열
     * @return String
     */
      public static String doReplace(String sSource, String sToReplace, String sReplaceWith) {
          int iStart = 0;
          int iPos = 0;
          int iReplLength = sToReplace.length();
          int iSourceLength = sSource.length();
           
          StringBuffer sb = new StringBuffer();

          // iStart only moves past each match, so replaced text is not scanned again.
          while( iStart < iSourceLength && (iPos = sSource.indexOf(sToReplace, iStart)) > -1 ) {
                      if( iPos > iStart ) {
                                  sb.append( sSource.substring( iStart, iPos ) );
                      }

                      sb.append( sReplaceWith );
                      iStart = iPos + iReplLength;
          }
          
 	     if( iStart < iSourceLength ) {
 	                 sb.append( sSource.substring( iStart ) );
 	     }

 	     return sb.toString();
      }
      
      
      /**
       * 리스트를 String 배열로 바꾼다.
       *
       * @param list List
       * @return String[]
       */
      public static String[] list2array(List list) {
    	  String[] retValue = new String[list.size()];
    	  
    	  for(int i=0; i<retValue.length; i++) 
    		  retValue[i] = StrUtil.getString(list.get(i));
    	  
    	  return retValue;
      }
      
      
      /**
       * String 타입을  boolean으로 변환한다.
       *
       * @param str String
       * @return boolean
       */
      public static boolean getBoolean(String str){
  		// Only "true", in any case, gives true. null gives false.
  		return Boolean.valueOf(str).booleanValue();
  	  }
      
      /**
       * 문자열 배열에 문자열을 추가한다.
       *
       * @param arrayObj String[]
       * @param str String
       * @return String[]
       */
      public static String[] addArrayObject(String[] arrayObj, String str) {
  		String[] temp = new String[arrayObj.length+1];
  		
  		for(int i=0; i<temp.length; i++) {
  			// The last slot receives str, and the other slots copy arrayObj in order.
  			if(i+1 >= temp.length) temp[i] = str;
  			else  temp[i] = arrayObj[i];
  		}
  		
  		return temp;
  	}
}
