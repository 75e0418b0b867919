/*
 * Runs an external converter program on a source document and, when an encoding is set, turns the
 * program's text output into a line-numbered UTF-8 XML file. The constructor resolves and checks
 * the program path once. ExternFilter2xml builds the argument list from the option template and
 * runs the program. With an encoding, it reads the intermediate text file, passes the text to
 * txt2xml, and deletes the text file once the XML is written. Without an encoding, the program's
 * own output at target is the result.
 */
package com.fentario.docfilter.External;

import com.fentario.docfilter.util.FileUtil;
import com.fentario.docfilter.util.FilterUtil;
import com.fentario.docfilter.util.SafeRuntimeExec;
import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ExternalFilter
{
	private String m_szAssigned = null;
	private String EXTERN_FILTER = null;
	private String m_Option = null;
	private String m_Encode = null;

	/*--------------------------------------------------------------------------------
	 *	외부 필터 프로그램과 인코딩, 실행 옵션을 설정함.
	 *	szParser			: 외부 필터 프로그램 경로
	 *--------------------------------------------------------------------------------*/
	public ExternalFilter(String szParser, String Encode, String Option) throws Exception 
	{
		// Kept before the existence check so the raw configured path can be reported even when the
		// file is absent.
		m_szAssigned = szParser;
		
		File parserFile = new File(szParser);
		if (!parserFile.exists()) 
		{
			throw new FileNotFoundException("Can not found External Parser!: "+parserFile.getCanonicalPath());
		}

		// The canonical path is the first argument of every run, and its parent directory is
		// passed to the executor.
		EXTERN_FILTER = parserFile.getCanonicalPath();
		m_Option = Option;
		m_Encode = Encode;
	}

	public boolean ExternFilter2xml(String source, String target, String ext) throws Exception
	{
		//Encode 가 있을경우 중간과정으로 target 파일이름에 .txt를 붙인다.
		String  tmp_target;
		if (m_Encode != null && !m_Encode.equals(""))
		{
			// With an encoding, the program writes to an intermediate file such as "out.xml.txt",
			// and txt2xml later writes the XML itself to "out.xml".
			tmp_target = target + ".txt";
		}
		else
		{
			tmp_target = target;
		}
		
		if( EXTERN_FILTER == null )
		{
			if( m_szAssigned == null )
				throw new Exception("Parser File does not assigned!\nCall ExternFilter(...) first.");
			else
				throw new Exception(m_szAssigned+" : Parser File does not exist!\nChecks conf/in2docfilter.ini file first.");
		}

		//ex) m_Option="-b -v $IN $OUT" => "-b -v source.doc target.txt"
		String oplist[] = m_Option.split(" ");
		// The array has one more slot than there are tokens because slot 0 holds the program path.
		// Splitting on single spaces means two spaces in a row yield an empty argument.
		String[] exe_para = new String[oplist.length+1];
		exe_para[0] = EXTERN_FILTER;
		for (int i=0;i<oplist.length;i++)
		{
			
			// Only a whole token equal to $IN or $OUT is replaced, so a token like "-o$OUT" is
			// passed through unchanged.
			if (oplist[i].equals("$IN"))
			{
				exe_para[i+1] = source;
			}
			else if (oplist[i].equals("$OUT"))
			{
				exe_para[i+1] = tmp_target;
			}
			else
			{
				exe_para[i+1] = oplist[i];
			}
		}
		
		SafeRuntimeExec.executeProgram(exe_para, null, new File(EXTERN_FILTER).getParentFile().getCanonicalFile(), 600);
		
		//
		// tmp_target 파일 읽어 들임.
		//
		File file_target = new File(tmp_target);
		// The conversion counts as successful only if the output file exists and is non-empty.
		if (file_target.exists() && file_target.length() > 0)
		{
			if (m_Encode != null && !m_Encode.equals("")) //Encode 가 필요한 Filter 일때.
			{
				String ConvertString = FileUtil.File2String(tmp_target, m_Encode);
				if (txt2xml(source, ext, ConvertString, target))
				{
					// The intermediate text file is removed only after the XML was written; if
					// writing fails, it is left on disk.
					file_target.delete();
					return true;
				}
				else
				{
					return false;
				}
			}
			else //m_Encode가 없는경우
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the XML declaration, a body element holding the extension and the escaped source
	 * path, and one text element per non-blank line of szSourceText, each prefixed by its 1-based
	 * line number.
	 */
	public static boolean txt2xml(String szDocPathName, String ext, String szSourceText, String target) throws Exception
	{
		//
		// File Open
		//
		File file_target = null;
		OutputStreamWriter out = null;
		boolean ret = false;

		try
		{
			file_target = new File(target);
			
			out = new OutputStreamWriter(new FileOutputStream(file_target), "UTF-8");
						
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.write("\r\n");
			out.write("<DORM-DOCUMENT-BODY>");
			out.write("\r\n");
			// 확장자 정보 추가.
			out.write("<DORM-EXT>" + ext + "</DORM-EXT>");
			out.write("\r\n");
			out.write("<DORM-PATH>" + StrUtil.cvtToXMLString(szDocPathName) + "</DORM-PATH>");
			out.write("\r\n");
	
			//
			// String으로 만들어진 text를 한 문장 단위로 입력함.
			//
			boolean bEndOfLine = false;
			// Blank lines still advance the counter, so numbers match source lines: "a\n\nb" gives
			// "1 a" and "3 b".
			int total_line = 1;
			int end=0;
			int start=0;
			String line;

			while (!bEndOfLine)
			{
				// When no newline remains, the rest of the text becomes the last line, and the
				// loop ends after it. A trailing newline leaves an empty last line, which is
				// skipped.
				end = szSourceText.indexOf('\n', start);
				if (end < 0) {
					bEndOfLine = true;
					line = szSourceText.substring(start).trim();
				} else {
					line = szSourceText.substring(start, end).trim();
					start = end+1;
				}

				line = FilterUtil.replace_invalid(line, ' ');
				line = FilterUtil.inner_trim(line);
	
				if (line.length()==0)
				{
					total_line++;
					continue;
				}
				
				line = StrUtil.cvtToXMLString(line);
				out.write("<DORM-TEXT>" + total_line + " " + line + "</DORM-TEXT>");
				out.write("\r\n");
	
				total_line++;
			}
			out.write("</DORM-DOCUMENT-BODY>");
			ret = true;
		}
		finally
		{
			try
			{
				// ret stays true only if the whole body was written and flush and close both
				// succeed. An exception from the body still propagates after the writer is closed.
				if (out != null) { out.flush(); out.close(); out = null; }
			} catch (Exception ex) { ret = false; }
		}

		return ret;
	}
}
