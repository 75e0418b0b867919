package com.syrovia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IN2ExceptionUtil {

	public static final String seperator = "/@#@/";
	
	/**
     * error code를 가져온다. 만약 파싱 전 exception이면 -99가 리턴된다.
     * @param e exception
     * @return [0] error code, [1] stack trace 문자열이 리턴된다.(error code 형식: errorcode/@#@/description)
     */
	public static String[] getIN2Exception(Exception e){
		String[] ErrorInfo = new String[2];
    	StringWriter sw = new StringWriter();
    	
    	e.printStackTrace( new PrintWriter(sw) );
    	
    	String swInfo = sw.toString();
    	ErrorInfo[0] = "-99";
    	int sepIndex = -1;
    	if((sw != null) && ((sepIndex = swInfo.indexOf(seperator)) > -1)){
			int i = sepIndex; 
			for(; i > 0; i--){
				if(swInfo.charAt(i) == ' ') break;
			}
			i++;
			ErrorInfo[0] = swInfo.substring(i, sepIndex);
    	}
    	
    	ErrorInfo[1] = swInfo;
    	return ErrorInfo;
    }
	
	/**
     * 사용자 정의 exception을 만든다.
     * @param ErrorMessage 에러내용을 넣어준다.
     * @param Code 에러코드를 넣어준다.
     * @return Code + seperator + ErrorMessage.
     */
	public static String makeIN2Exception(String ErrorMessage, int Code){
		StringBuffer resultString = new StringBuffer();
		resultString.append(Code);
		resultString.append(seperator);
		resultString.append(ErrorMessage);
		return resultString.toString();
	}
    
	/**
     * 사용자 exception을 string으로 만든다.
     * @param e 에러 exception을 넣어준다.
     * @param Code 에러코드를 넣어준다.
     * @return Code + seperator + exception의 stack trace 문자열.
     */
    public static String makeIN2Exception(Exception e, int Code){
    	StringBuffer resultString = new StringBuffer();
    	resultString.append(Code);
		resultString.append(seperator);

		StringWriter sw = new StringWriter();
    	e.printStackTrace( new PrintWriter(sw) );
    	
		resultString.append(sw);
		
		return resultString.toString();
	}
    
    public static void main(String[] args){
    	try {
    		try {
    			try {
    				String[] tt = new String[1];
    				tt[2] = "aa";
    			} catch (Exception e) {
    				throw e;
    			}
    		} catch (Exception ee) {
    			throw new Exception(IN2ExceptionUtil.makeIN2Exception(ee, 44));
    		}
    	} catch (Exception e) {
    		String[] tt = IN2ExceptionUtil.getIN2Exception(e);
    		
    		System.out.println("errorCode ={" + tt[0] +"}");
    		System.out.println("errorMessage={" + tt[1 ]+"}");
		}
    }
}
