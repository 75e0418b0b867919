package com.fentario.docfilter.office2007;

public class Thumbnail {
	public Thumbnail(String source, String target) {}
}
