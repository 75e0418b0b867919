package com.fentario.docfilter.office2007;

/**
 * 문서 안의 이미지(source)와 만들 JPEG 썸네일(target) 경로
 */
public class Thumbnail {
	String m_source;
	String m_target;

	public Thumbnail(String source, String target) {
		m_source = source;
		m_target = target;
	}
}
