package com.fentario.docfilter.office2007.xlsx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 셀 정보에 있는 문자와 숫자의 분리,
 * ex)G25 -> G(셀의 컬럼 위치를 의미함), 25(셀의 로우 위치를 의미함)를 분리함.
 *
 */
public class getCellPoint {
	/**
	 * 셀 정보에 있는 문자($[A-Z]+)를 파싱한다.
	 * 셀의 컬럼 위치를 의미함
	 * @param source
	 * @return
	 */
  static public String getXlsxCol(String source)
  {

	// Only the first run of uppercase letters is taken: "$G$25" gives "G". Lowercase letters never
	// match, and no match gives "".
	String pattern = "[A-Z]+";
	Pattern p = Pattern.compile(pattern);
	Matcher m = p.matcher(source);
	String target = "";
	 if (m.find()) {
			target += m.group();
	 }
	 return target;
  }
  /**
   * 셀 정보에 있는 숫자(\d+)를 파싱한다.
   * 셀의 로우 위치를 의미함
   * @param source
   * @return
   */
  static public Integer getXlsxRow(String source){
	  
	  String pattern = "[0-9]+";
	  Pattern p = Pattern.compile(pattern);
	  Matcher m= p.matcher(source);
		String target = "";
		 if (m.find()) {
				target += m.group();
		 }
		 // Input without digits makes parseInt("") throw NumberFormatException.
		 return Integer.parseInt(target);
}
  /**
   *  xlsx  열 숫자를 문자열로 바꾸는 함수
   * @param num
   * @return
   */
  static public String getXlsxNumToString(int num)
  {
	
	  int extra = 0;
	  String result = "";
	  
	  // Column letters have no zero digit, so a remainder of 0 becomes Z and borrows one. For 52:
	  // 52%26=0 gives Z, num becomes 1, so the result is "AZ". Expects num >= 1.
	  while(num>26){
		  extra = num %  26;
		  num = num / 26;
		  if(extra == 0){
			  extra = 26;
			  num = num-1;
		  }
		  result = (char)('A' + (extra -1)) + result;
	  }
	  
	 result = (char)('A' + (num -1)) + result;
	  return result;
  }
  /**
   * 셀의 컬럼 정보(문자열)를 컬럼번호(숫자)를 반환한다.
   * 
   * @param source
   * @return
   */
  static public int getXlsxStringToNum(String source)
	 {

		String pattern = "[A-Z]+";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(source);
		String target = "";
		 if (m.find()) {
				target += m.group();
		 }
		 int num=0;
		 int total = 0;
		 char [] cal = target.toCharArray();

		 
		 // Base 26 with A=1: "AB" gives 1*26+2=28. Empty input gives 0.
		 for(int i=0;i<cal.length;i++){
			 num = ((cal[i]-'A') + 1);
			 total = total * 26 + num ;
		 }
		 return total;
	  }
}
