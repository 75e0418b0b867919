package com.fentario.docfilter.ppt_old;

/**
 * PowerPoint Document 스트림의 레코드 하나 (EventRecordFactory.createRecord 가 만든다)
 */
public abstract class Record {
	protected short recid;
	protected int size;
	protected byte[] data;

	protected Record(short recid, int size, byte[] data) {
		this.recid = recid;
		this.size = size;
		this.data = data;
	}

	public short getSid() {
		return recid;
	}
}
