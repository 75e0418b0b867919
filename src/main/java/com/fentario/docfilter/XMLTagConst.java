/*
 * String constants for the XML header and the paired opening and closing tags of the DORM document
 * format. Each _PREV value opens an element and its matching _NEXT value closes it, so callers
 * must emit them in pairs to keep the output well-formed. The header declares UTF-8, so whatever
 * writes the output must encode it in UTF-8 to match.
 */
package com.fentario.docfilter;

public class XMLTagConst
{
	/**
	 * XML requires this declaration to be at the very start of the output, with nothing before it.
	 */
	public static final String XML_HEADER                     = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";	
	public static final String XML_BODY_PREV 		      = "<DORM-DOCUMENT-BODY>";
	public static final String XML_BODY_NEXT 		      = "</DORM-DOCUMENT-BODY>";
	public static final String XML_EXT_PREV 		      = "<DORM-EXT>";
	public static final String XML_EXT_NEXT 		      = "</DORM-EXT>";
	public static final String XML_PATH_PREV 		      = "<DORM-PATH>";
	public static final String XML_PATH_NEXT 		      = "</DORM-PATH>";
	public static final String XML_SIZE_PREV 		      = "<DORM-SIZE>";
	public static final String XML_SIZE_NEXT 		      = "</DORM-SIZE>";
	public static final String XML_CELL_PREV 		      = "<DORM-CELL>";
	public static final String XML_CELL_NEXT 		      = "</DORM-CELL>";
	public static final String XML_OBJECT_PREV 		      = "<DORM-OBJECT>";
	public static final String XML_OBJECT_NEXT 		      = "</DORM-OBJECT>";
	public static final String XML_CHART_PREV 		      = "<DORM-CHART>";
	public static final String XML_CHART_NEXT 		      = "</DORM-CHART>";
	public static final String XML_IMAGE_PREV 		      = "<DORM-IMAGE>";
	public static final String XML_IMAGE_NEXT 		      = "</DORM-IMAGE>";
	public static final String XML_EMBED_PREV 		      = "<DORM-EMBED>";
	public static final String XML_EMBED_NEXT 		      = "</DORM-EMBED>";
	public static final String XML_TEXT_PREV 		      = "<DORM-TEXT>";
	public static final String XML_TEXT_NEXT 		      = "</DORM-TEXT>";
	public static final String XML_SHEET_PREV 		      = "<DORM-SHEET>";
	public static final String XML_SHEET_NEXT 		      = "</DORM-SHEET>";
}
