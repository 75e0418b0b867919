/*
 * Serves as a SAX handler for two kinds of files. For a relationships file it maps each
 * Relationship Id to its Target; for a drawing file it turns each one- or two-cell anchor that
 * references an embedded image into an ImagePoint. Flags set in startElement and cleared in
 * endElement tell characters which field a text chunk belongs to, and all per-anchor fields are
 * reset when the anchor closes. Results are read through the two getters after processSAX; the
 * relationship getter returns null if no Relationship matched, and the point getter returns null
 * if no anchor ended.
 */
package com.fentario.docfilter.office2007.xlsx;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class ParserGetDrawInfo extends DefaultHandler
{
	private boolean cellAnchor = false;
	private boolean isImage = false;
	private boolean bfrom = false;
	private boolean bto = false;
	private boolean brow = false;
	private boolean bcol = false;
	private String r_from = null;
	private String r_to = null;
	private String c_from = null;
	private String c_to = null;
	private boolean text = false;
	/**
	 * Text of every a:t in the current anchor, joined with no separator.
	 */
	private String stext = "";
	private String imagename = null;
	private String imageid = null;
	private ArrayList<ImagePoint> alIPoint = null;
	private HashMap<String, String> drawXmlFile = null;
	
	public ArrayList<ImagePoint> getRowFromTo()
	{
		return alIPoint;
	}
	
	public HashMap<String, String> getdrawXmlFileInfo()
	{
		return drawXmlFile;
	}
	
	public void startElement(String namespace, String localName,
	String qname, Attributes atts)
	{
		if(qname.equals("Relationship") && atts.getValue("Id") != null && atts.getValue("Target") != null)
		{
			if(drawXmlFile == null) drawXmlFile = new HashMap<String, String>();
			drawXmlFile.put(atts.getValue("Id"), atts.getValue("Target"));
		}
		
		if(qname.equals("xdr:twoCellAnchor") || qname.equals("xdr:oneCellAnchor"))
		{
			// A nested anchor start does not reset the from and to flags of the outer one.
			if(cellAnchor == false)
			{
				cellAnchor = true;
				bfrom = false;
				bto = false;
			}
		}
		
		if(qname.equals("xdr:from")) {
			bfrom = true;
		}
		
		if(qname.equals("xdr:to")) {
			bto = true;
		}
		
		if(qname.equals("xdr:col"))
		{
			bcol = true;
		}
		
		if(qname.equals("xdr:row"))
		{
			brow = true;
		}
		
		// Whichever of pic or sp is seen last inside the anchor decides whether it counts as an
		// image.
		if(qname.equals("xdr:pic"))
		{
			isImage = true;
		}else if(qname.equals("xdr:sp")){
			isImage = false;
		}
		
		if(qname.equals("a:t"))
		{
			text = true;
		}
		
		if(qname.equals("xdr:cNvPr"))
		{
			imagename = atts.getValue("name");
		}
		
		if(qname.equals("a:blip"))
		{
			imageid = atts.getValue("r:embed");
		}
	}

	
	/**
	 * Chunks are appended, so a number split across calls is still rebuilt whole. While both flags
	 * are set, from takes priority over to.
	 */
	public void characters(char[] ch, int start, int length)
		throws SAXException {
				
		if(cellAnchor == true) {
			if(text == true)
			{
				StringBuffer sb = new StringBuffer();
				sb.append(ch, start, length);
				stext += sb.toString();
			}
			if(bfrom == true)
			{
				if(bcol == true)
				{
					StringBuffer sb = new StringBuffer();
					sb.append(ch, start, length);
					c_from = (c_from == null ? "" : c_from) + sb.toString();
				}
				
				if(brow == true)
				{
					StringBuffer sb = new StringBuffer();
					sb.append(ch, start, length);
					r_from = (r_from == null ? "" : r_from) + sb.toString();
				}
			}else{
				if(bto == true)
				{
					if(bcol == true)
					{
						StringBuffer sb = new StringBuffer();
						sb.append(ch, start, length);
						c_to = (c_to == null ? "" : c_to) + sb.toString();
					}
					
					if(brow == true)
					{
						StringBuffer sb = new StringBuffer();
						sb.append(ch, start, length);
						r_to = (r_to == null ? "" : r_to) + sb.toString();
					}
				}
			}
		}	
	} 
	
	public void endElement(String namespace, String localName, String qname)
	{	
		if(qname.equals("xdr:twoCellAnchor") || qname.equals("xdr:oneCellAnchor"))
		{
			cellAnchor = false;
			// The list exists after the first anchor even if none is kept, so getRowFromTo then
			// returns an empty list rather than null.
			if(alIPoint == null) alIPoint = new ArrayList<ImagePoint>();
			// Anchors without an a:blip embed id are dropped. A oneCellAnchor has no xdr:to, so
			// its end column and row reach setPoint as null.
			if(imageid != null) {
				ImagePoint ipoint = new ImagePoint();
				ipoint.setPoint(isImage, c_from, c_to, r_from, r_to, stext, imagename, imageid);
				alIPoint.add(ipoint);
			}
			r_from = null;
			r_to = null;
			c_from = null;
			c_to = null;
			stext = "";
			imagename = null;
			imageid = null;
			isImage = false;
		}else if(qname.equals("xdr:from")) {
			bfrom = false;
		}else if(qname.equals("xdr:to")) {
			bto = false;
		}else if(qname.equals("xdr:col"))
		{
			bcol = false;
		}else if(qname.equals("xdr:row"))
		{
			brow = false;
		}else if(qname.equals("a:t"))
		{
			text = false;
		}
	}
	
	public void processSAX(String fileName) throws Exception {
		InputSource input = 
		new InputSource(new FileInputStream(new File(fileName)));

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// do not resolve external entities from document content
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();

		ParserAdapter pa = new ParserAdapter(sp.getParser());
		pa.setContentHandler(this);
		try { pa.parse(input); } finally { input.getByteStream().close(); }
	}

}
