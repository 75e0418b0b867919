package com.fentario.docfilter.ppt_old;

public abstract class Record {
	public short getSid() { return 0; }
}
