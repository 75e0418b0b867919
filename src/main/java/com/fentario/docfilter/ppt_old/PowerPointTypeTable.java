package com.fentario.docfilter.ppt_old;

import org.apache.poi.hslf.record.RecordTypes;

/**
 * 레코드 타입 이름표
 */
public class PowerPointTypeTable {
	public static String getName(short recid) {
		return RecordTypes.recordName(recid & 0xFFFF);
	}
}
