/*
 * Collects cell, text-box, image, chart and object entries into an in-memory buffer and writes the
 * whole DOR XML file only when close is called. Each entry is one tab-indented element whose
 * content is a comma-separated position, a space, then the text. Nothing reaches disk before
 * close, so all write calls must come first. The header is built at close time with the source
 * path's backslashes turned into slashes, and the extension is always written as xls.
 */
package com.fentario.docfilter.xls;

import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * ExcelParser 가 넘겨주는 셀, 시트 이름, 도형을 모아 DOR XML 파일로 쓴다.
 * 요소의 내용은 "위치 텍스트" 형식이다. (위치 : 시트,열,행,개체번호)
 */
public class ExcelXMLMaker
{
	private File srcFile;
	private File xmlFile;
	private StringBuffer bodyBuffer = new StringBuffer();
	/**
	 * Off by default; when true, writeCell drops cells that contain no letter.
	 */
	private boolean bUseSkipCell = false;

	public ExcelXMLMaker(File srcFile, File xmlFile)
	{
		this.srcFile = srcFile;
		this.xmlFile = xmlFile;
	}

	/* true 이면 글자 없이 숫자나 특수문자로만 된 셀은 쓰지 않는다. */
	public void setUseSkipCell(boolean bUseSkipCell)
	{
		this.bUseSkipCell = bUseSkipCell;
	}

	public void writeCell(String text, int sheet, int col, int row)
	{
		// Only Character.isLetter counts, so "123", "-" or an empty string are dropped, while "a1"
		// is kept.
		if (this.bUseSkipCell && !hasLetter(text))
		{
			return;
		}
		// The position is sheet, column, row and a fixed object number 0, so sheet 1, column 2,
		// row 8 gives "1,2,8,0 text". Only cell text is XML-escaped and trimmed here; the other
		// write methods append their text as given.
		write("DORM-CELL", sheet + "," + col + "," + row + ",0", StrUtil.cvtToXMLString(text).trim());
	}

	/* 텍스트 상자의 텍스트 (ExcelParser 가 이미 XML 변환한 문자열) */
	public void writeOnObject(String text, int objCount, int sheet, int xf, int yf, int xt, int yt)
	{
		// The position uses only the top-left corner (xf, yf) plus the object count; xt and yt do
		// not appear in the output.
		write("DORM-OBJECT", sheet + "," + xf + "," + yf + "," + objCount, text);
	}

	public void writeImage(String text, int objCount, int sheet, int xf, int yf, int xt, int yt)
	{
		write("DORM-IMAGE", sheet + "," + xf + "," + yf + "," + objCount, text);
	}

	public void writeChart(String text, int objCount, int sheet, int xf, int yf, int xt, int yt)
	{
		write("DORM-CHART", sheet + "," + xf + "," + yf + "," + objCount, text);
	}

	public void writeObject(String text, int objCount, int sheet, int xf, int yf, int xt, int yt)
	{
		write("DORM-OBJECT", sheet + "," + xf + "," + yf + "," + objCount, text);
	}

	private void write(String tag, String pos, String text)
	{
		this.bodyBuffer.append("\t<" + tag + ">");
		this.bodyBuffer.append(pos);
		this.bodyBuffer.append(" ");
		this.bodyBuffer.append(text);
		this.bodyBuffer.append("</" + tag + ">");
		this.bodyBuffer.append("\r\n");
	}

	private static boolean hasLetter(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			if (Character.isLetter(text.charAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	private String xmlHeader()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("\r\n");
		buffer.append("<DORM-DOCUMENT-BODY>");
		buffer.append("\r\n");
		buffer.append("\t<DORM-EXT>");
		buffer.append("xls");
		buffer.append("</DORM-EXT>");
		buffer.append("\r\n");
		buffer.append("\t<DORM-PATH>");
		buffer.append(StrUtil.cvtToXMLString(this.srcFile.getAbsolutePath().replace('\\', '/')).trim());
		buffer.append("</DORM-PATH>");
		buffer.append("\r\n");
		return buffer.toString();
	}

	public void close() throws Exception
	{
		// Writing replaces any existing file, and the writer is closed in finally even if a write
		// fails.
		OutputStreamWriter xmlWriter = new OutputStreamWriter(new FileOutputStream(this.xmlFile), "UTF8");
		try
		{
			xmlWriter.write(this.xmlHeader());
			xmlWriter.write(this.bodyBuffer.toString());
			xmlWriter.write("</DORM-DOCUMENT-BODY>");
			xmlWriter.flush();
		}
		finally
		{
			xmlWriter.close();
		}
	}
}
