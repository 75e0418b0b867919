/*
 * Converts HWP files by running an external parser program whose path is held in static state.
 * setParser records the requested path and, if that file exists, its canonical path. hwp2xml then
 * runs the program on a source and a target and judges success by a non-empty target.
 */
package com.fentario.docfilter.hwp;

import com.fentario.docfilter.util.SafeRuntimeExec;

import java.io.File;

public class HwpParser {
	public static String m_szAssigned = null;
	public static String HWP_PARSER = null;
	
	public static boolean setParser(String szParser) {
		m_szAssigned = szParser;
		
		File parserFile = new File(szParser);
		if (!parserFile.exists()) {
			HwpParser.HWP_PARSER = null;
			return false;				
		}
		else {
			try {
				// If resolving the canonical path fails, the path is kept as given.
				HwpParser.HWP_PARSER = parserFile.getCanonicalPath();
			}
			catch (Exception e) {
				HwpParser.HWP_PARSER = szParser;				
			}
		}
		return true;
	}
	
    public static boolean hwp2xml(String source, String target) throws Exception {
        // The two messages tell apart a parser that was never set from one set to a missing file.
        if (HWP_PARSER == null) {
            if (m_szAssigned == null) {
                throw new Exception("Parser File does not assigned!\n" + "Call HwpParser.setParser(...) first.");
            }
        	else {
                throw new Exception(m_szAssigned + " : Parser File does not exist!\n" + "Checks conf/in2docfilter.ini file first.");        		
        	}        	
        }
        
        //입력된 소스파일이 없는 경우는 변환프로그램 동작시킬필요가 없음
        File file_source = new File(source);
        if (!file_source.exists()) {
        	return false;
        }
        
        SafeRuntimeExec cr = new SafeRuntimeExec();
        if (cr != null) {
        	String[] exe_para = {HWP_PARSER, source, target};
        	new File(target).delete();	// a target left from an earlier run is no proof of this one
        	// The program runs from its own directory, with the source and target as arguments;
        	// 600 is passed to executeProgram as given.
        	SafeRuntimeExec.executeProgram( exe_para, null, new File(HWP_PARSER).getParentFile().getCanonicalFile(), 600 );
            
        	File file_target = new File(target);
        	if (file_target != null && file_target.exists() && file_target.length() > 0) {
        		return true;
        	}
        }
        return false;
    }
}
