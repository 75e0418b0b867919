package com.fentario.docfilter.office2007;

public class ImageCopy {
	public static void copyImage(Thumbnail t) {}
}
