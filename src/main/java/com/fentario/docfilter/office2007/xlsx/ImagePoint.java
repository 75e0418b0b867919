/*
 * Holds one drawing anchor from a sheet: whether it is an image, its 1-based cell range, text,
 * relationship id, image paths, and a tagging flag that callers set.
 */
package com.fentario.docfilter.office2007.xlsx;

/**
 * 시트 drawing의 이미지/도형 위치(셀 범위)와 이미지 경로 정보
 * drawing xml의 행/열은 0부터 시작하므로 셀 위치(A1 = 1열 1행)에 맞게 1을 더한다.
 */
public class ImagePoint {
	private boolean isImage;
	private int colFrom;
	private int colTo;
	private int rowFrom;
	private int rowTo;
	private String text;
	private String rId;
	private String sourceImagePath;
	private String targetImagePath;
	/**
	 * This flag starts false and changes only through setTagging.
	 */
	private boolean tagging = false;

	/**
	 * When ct or rt is null, the range collapses to the start cell. For example, cf "0", ct null,
	 * rf "4", rt "6" gives column 1 to 1 and rows 5 to 7.
	 */
	public void setPoint(boolean isImage, String cf, String ct, String rf, String rt, String text, String name, String rId) {
		this.isImage = isImage;
		// cf and rf must be non-null numeric strings, because parseInt throws on anything else,
		// after trimming.
		this.colFrom = Integer.parseInt(cf.trim()) + 1;
		this.colTo = Integer.parseInt((ct == null ? cf : ct).trim()) + 1;
		this.rowFrom = Integer.parseInt(rf.trim()) + 1;
		this.rowTo = Integer.parseInt((rt == null ? rf : rt).trim()) + 1;
		this.text = text;
		this.rId = rId;
	}
	public int getRowFrom() { return rowFrom; }
	public int getRowTo() { return rowTo; }
	public int getColFrom() { return colFrom; }
	public int getColTo() { return colTo; }
	public String getText() { return text; }
	public boolean isImage() { return isImage; }
	public String getRID() { return rId; }
	public String getSourceImagePath() { return sourceImagePath; }
	public void setSourceImagePath(String s) { sourceImagePath = s; }
	public String getTargetImagePath() { return targetImagePath; }
	public void setTargetImagePath(String s) { targetImagePath = s; }
	public boolean getTagging() { return tagging; }
	public void setTagging(boolean b) { tagging = b; }
}
