package com.fentario.docfilter.ppt_old;

/**
 * 텍스트를 뽑지 않는 그 밖의 레코드 (컨테이너 포함)
 */
public class UnknownRecord extends Record {
	public UnknownRecord(short recid, int size, byte[] data) {
		super(recid, size, data);
	}
}
