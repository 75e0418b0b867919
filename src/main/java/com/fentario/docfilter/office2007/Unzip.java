package com.fentario.docfilter.office2007;

public class Unzip {
	public static boolean upzipFile(String zipPath, String folder) { return false; }
	public static void deleteDirectory(String folder) {}
}
