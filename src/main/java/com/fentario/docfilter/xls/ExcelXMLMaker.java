package com.fentario.docfilter.xls;

import java.io.File;

public class ExcelXMLMaker {
	public ExcelXMLMaker(File srcFile, File xmlFile) throws Exception {}
	public void bUseSkipCell(boolean b) {}
	public void close() throws Exception {}
	public void writeCell(String text, int sheet, int col, int row) {}
	public void writeOnObject(String text, int n, int sheet, int xf, int yf, int xt, int yt) {}
	public void writeImage(String text, int n, int sheet, int xf, int yf, int xt, int yt) {}
	public void writeChart(String text, int n, int sheet, int xf, int yf, int xt, int yt) {}
	public void writeObject(String text, int n, int sheet, int xf, int yf, int xt, int yt) {}
}
