package com.fentario.docfilter.office2007.pptx;

public class PptxToXML {
	public boolean pptxTOxml(String source, String target, String outFolder) { return false; }
	public boolean pptxTOxml(String source, String target, String outFolder, String imgPath, boolean makeImage) { return false; }
	public int getImageCount() { return 0; }
}
