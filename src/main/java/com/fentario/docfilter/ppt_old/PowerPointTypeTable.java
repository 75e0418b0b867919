package com.fentario.docfilter.ppt_old;

public class PowerPointTypeTable {
	public static String getName(short recid) { return ""; }
}
