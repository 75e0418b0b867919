package com.fentario.docfilter.office2007.xlsx;

public class ImagePoint {
	public void setPoint(boolean isImage, String cf, String ct, String rf, String rt, String text, String name, String rId) {}
	public int getRowFrom() { return 0; }
	public int getRowTo() { return 0; }
	public int getColFrom() { return 0; }
	public int getColTo() { return 0; }
	public String getText() { return null; }
	public boolean isImage() { return false; }
	public String getRID() { return null; }
	public String getSourceImagePath() { return null; }
	public void setSourceImagePath(String s) {}
	public String getTargetImagePath() { return null; }
	public void setTargetImagePath(String s) {}
	public boolean getTagging() { return false; }
	public void setTagging(boolean b) {}
}
