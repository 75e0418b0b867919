package com.fentario.docfilter.office2007.docx;

public class DocxData {

	/**
	 * docx의 텍스트, 이미지, 오브젝트 등 컨텐츠 타입 코드
	 */
	public static String TEXT = "DORMTXT";
	public static String IMG  = "DORMIMG";
	public static String OBJ  = "DORMOBJ";
	public static String CELL  = "DORMCEL";
	public static String IMGPH  = "DORMIPH";

	/**
	 * 컨텐츠 타입 [TEXT, IMG, OBJ, CELL, IMGPH]
	 */
	private String type;
	
	/**
	 * 컨텐츠 내용
	 */
	private String text;
	
	/**
	 * 위치 정보
	 */
	private int point;
	
	/**
	 * 오브젝트 정보 위치
	 */
	private int objExpoint;
	
	/**
	 * ID of object or image
	 */
	private int gid;
	
	public DocxData() {
		super();
		gid = 0;
	}
	
	/**
	 * 들어가는 값 정리
	 * @param type
	 * @param text
	 */
	public void setData(String type, String text) {
		this.type = type;
		this.text = text;
		this.point = 0;
		this.objExpoint = 0;
	}
	
	public void setObjExpoint(int point) {
		objExpoint = point;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setPoint(int point) {
		this.point = point;
	}
	
	public void setGID(int gid) {
		this.gid = gid;
	}

	public int getPoint() {
		return point;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getObjExpoint() {
		return objExpoint;
	}
	
	public int getGID() {
		return gid;
	}
}
