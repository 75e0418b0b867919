package com.fentario.docfilter.office2007.xlsx;

/**
 * Cell 정보 셋하는 클래스
 */
public class XlsxData {
	/**
	 * 원본 위치정보 (ex. G25) 
	 */
	private String r;
	
	/**
	 * 컨텐츠 형식 
	 */
	private String type;	
	
	/**
	 * shared String의 index정보 
	 */
	private String t;
	
	/**
	 * 컨텐츠 
	 */
	private String text;
	
	/**
	 * 이미지나 오브젝트를 포함하는 가상 셀의 경우, 해당 자신이 참조하는 오브젝트가 몇번째 순서에서 참조되는지에 대한 참조 정보
	 */
	private String objPoint;
	
	/**
	 * 임베드 이미지에서 사용될 이미지에 할당된 GID
	 */
	private String gid=null;

	public void insert(String r, String type, String t, String text) {
		this.r = r;
		this.type = type;
		this.t = t;
		this.text = text;
		this.objPoint = "0";
	}

	public void insert(String r, String type, String t, String text, String objPoint) {
		this.r = r;
		this.type = type;
		this.t = t;
		this.text = text;
		this.objPoint = objPoint;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void settype(String type) {
		this.type = type;
	}
	public void setObjPoint(String objPoint) {
		this.objPoint = objPoint;
	}
	public void setGID(String gid){
		this.gid = gid;
	}
	
	public String getR() {
		return r;
	}
	
	public String getType() {
		return type;
	}
	
	public String getT() {
		return t;
	}
	public String getObjPoint() {
		return objPoint;
	}
	
	public String getText() {
		return text;
	}
	public String getGID(){
		return gid;
	}	
}
