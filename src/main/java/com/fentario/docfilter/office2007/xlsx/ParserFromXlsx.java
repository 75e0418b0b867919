/*
 * Reads one worksheet XML with SAX into smXlsxDataAll, a map from row number to that row's cells
 * keyed by cell reference. Shared-string cells are resolved through the list passed to the
 * constructor. While parsing, it also gathers the relationship ids of drawing elements. A caller
 * must run one of the processSAX overloads first, because they set the file name, the shared
 * object counter and the thumbnail map. The caller then runs getDrawData, which follows the
 * sheet's relationships to drawing and image files, registers thumbnails, and tags the cells
 * covered by or next to each drawn object with that object's number and text.
 */
package com.fentario.docfilter.office2007.xlsx;

import com.fentario.docfilter.FilterProperties;
import com.fentario.docfilter.office2007.ImageCopy;
import com.fentario.docfilter.office2007.Thumbnail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class ParserFromXlsx extends DefaultHandler
{
	/**
	 * Number of rows or columns searched beyond an object's edge when looking for nearby cells to
	 * tag.
	 */
	private int IMAGE_TEXT = 10;
	private String S_ROW = new String("row");
	private String S_COL = new String("c");
	private String ID = new String("r");
	private String TYPE = new String("t");
	private String VALUE = new String("v");
	private String DRAWING = new String("drawing");
	private String RELATION_ID = new String("r:id");
	private boolean makeImage = false;
	/**
	 * These three flags are set between the start and end tags of row, c and v; characters stores
	 * text only when all three are set.
	 */
	private boolean s_row = false;
	private boolean s_col = false;
	private boolean value = false;
	private String row_id = null;
	private String col_id = null;
	private String col_type = null;
	/**
	 * Collects the text of the current v element, which can arrive in several characters calls; it
	 * is cleared when a v element starts.
	 */
	private StringBuffer valueText = new StringBuffer();
	private String xmlFileName = null;
	private File imageTargetPath = null;
	/**
	 * Shared strings, indexed by the number stored in a cell of type s.
	 */
	private ArrayList<String> alString = null;
	/**
	 * Relationship ids from drawing elements, in document order; it stays null when the sheet has
	 * none, which makes getDrawData do nothing.
	 */
	private ArrayList<String> drawList = null;
	/**
	 * Anchors of the drawing processed last; getDrawData replaces it for each drawing, so
	 * getImagePoints returns only that drawing's points.
	 */
	private ArrayList<ImagePoint> alrft = null;
	/**
	 * Maps a row number to a map from cell reference to cell data; both levels are kept sorted.
	 */
	private SortedMap<Integer, SortedMap<String, XlsxData>> smXlsxDataAll = new TreeMap<Integer, SortedMap<String, XlsxData>>();
	/**
	 * Counter shared with the caller; each anchored object with an id takes the next number from
	 * it.
	 */
	private AtomicInteger objCount = null;
	private ConcurrentHashMap<String, Thumbnail> thumbnails = null;
	
	public ParserFromXlsx(ArrayList<String> alString)
	{
		this.alString = alString;
	}
	
	public SortedMap<Integer, SortedMap<String, XlsxData>> getSmXlsxDataAll()
	{
		return smXlsxDataAll;
	}
	
	public ArrayList<ImagePoint> getImagePoints()
	{
		return alrft;
	}
	

	/**
	 * Resolves each collected drawing id through the sheet's .rels file (xl/worksheets/sheet1.xml
	 * gives xl/worksheets/_rels/sheet1.xml.rels), parses the drawing's anchors, maps their image
	 * ids through the drawing's own .rels file, and tags cells. Any exception is printed and ends
	 * processing of the remaining drawings.
	 */
	public void getDrawData()
	{
		if(drawList != null) {
			try {
				String filePath = xmlFileName.replace("worksheets","worksheets/_rels")+".rels";
				ParserGetDrawInfo pd = new ParserGetDrawInfo();
				File currebtFolder = new File(xmlFileName);
				// The folder two levels above the sheet, e.g. xl for xl/worksheets/sheet1.xml;
				// every drawing and image path must resolve under it or is skipped.
				File baseFolder = currebtFolder.getAbsoluteFile().getParentFile().getParentFile();
				File reFile = new File(filePath);
				if (reFile.exists()) {
					pd.processSAX(filePath);
					// get all drawing xml file
					HashMap<String, String> drawXmlFileInfo = pd
							.getdrawXmlFileInfo();
					if (drawXmlFileInfo != null) {
						for (String drawid : drawList) {
							if (drawXmlFileInfo.get(drawid) != null) {
								// Targets are relative to the worksheets folder, so
								// ../drawings/drawing1.xml lands in the drawings folder beside it.
								File drawXml = new File(
										currebtFolder.getParent(),
										drawXmlFileInfo.get(drawid));
								if (!isInsideFolder(baseFolder, drawXml)) {
									continue;
								}
								ParserGetDrawInfo pdraw = new ParserGetDrawInfo();
								// get draw xml file opening/ending point/image
								// path
								pdraw.processSAX(drawXml.getCanonicalPath());
								alrft = pdraw.getRowFromTo();
								// A path ending in drawings/drawing1.xml gives
								// drawings/_rels/drawing1.xml.rels.
								String imgrelpath = drawXml.getCanonicalPath()
										.replace("drawings","drawings/_rels") + ".rels";
								// get image relation xml
								ParserGetDrawInfo prelimg = new ParserGetDrawInfo();
								reFile = new File(imgrelpath);
								if (reFile.exists()) {
									prelimg.processSAX(imgrelpath);
									HashMap<String, String> imgFileInfo = prelimg
											.getdrawXmlFileInfo();

									if (alrft != null && alrft.isEmpty() == false
											&& imgFileInfo != null
											&& imgFileInfo.isEmpty() == false) {
										String path = null;
										
										for (int index = 0; index < alrft
												.size(); index++) {
											ImagePoint ipoint = alrft
													.get(index);
											// An image is registered only when the five-argument
											// processSAX set a target folder and the anchor's id
											// is found in the image relationships.
											if (imageTargetPath != null
													&& ipoint.getRID() != null
													&& (path = imgFileInfo.get(ipoint
															.getRID())) != null) {
												// An image target such as ../media/image1.png
												// becomes /media/image1.png appended to the sheet's
												// grandparent folder.
												String source = currebtFolder.getParentFile().getParent() + path.replace("../", "/");
												if (!isInsideFolder(baseFolder, new File(source))) {
													continue;
												}
												// The file name uses the folder's own name and
												// objCount + index + 1, so counter 3 and index 0
												// give name.4.jpg. The counter is not advanced here;
												// setXlsxDataImage raises it once per entry with an
												// id afterwards.
												String target = imageTargetPath.getAbsolutePath() + "/" + imageTargetPath.getName() + "."
														+ (objCount.get() + index + 1) + ".jpg";
												
												Thumbnail thumbnail = new Thumbnail(source, target);
												// Entries are keyed by source path, so an image used
												// twice keeps only the later target.
												thumbnails.put(source, thumbnail);
												ipoint.setSourceImagePath(source);
												ipoint.setTargetImagePath(target);
												alrft.set(index, ipoint);
												
												// Copying happens only when the caller asked for
												// images; otherwise only the paths are recorded.
												if(makeImage == true) {
														ImageCopy.copyImage(thumbnail);
												}
											}											
										}
									}
								}
								// Runs once per drawing, after all its image paths are set, and
								// tags cells for every anchor of that drawing.
								setXlsxDataImage();
							}
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
		/**
		 * Compares canonical paths, so .. segments and links are resolved first. The separator is
		 * appended so that /a/xl does not accept /a/xlsx/file. A null base rejects everything.
		 */
		private static boolean isInsideFolder(File base, File file) throws IOException
		{
			if (base == null) return false;
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}
		
		/**
		 * Advances the shared counter once per anchor with an id and tags the cells the anchor
		 * covers. It then tags the nearest tagged row above and below the anchor, and the nearest
		 * tagged cells to its left and right, each within IMAGE_TEXT rows or columns.
		 */
		private void setXlsxDataImage() throws Exception, IOException
		{ 
			for(ImagePoint ipoint : alrft)
		  	{
		  		if(ipoint != null && ipoint.getRID() != null)
		  		{
		  			objCount.getAndIncrement();
		  			int frow = 0;
		  			int fcol = 0;
		  			int trow = 0;
		  			int tcol = 0;
		  			setImageArea(ipoint, objCount.get());
		  			frow = ipoint.getRowFrom() - 1;
		  			// For example, an anchor starting at row 5 searches rows 4 down to 0 after
		  			// clamping; at row 0 or 1 both bounds clamp to 0, so the search above is
		  			// skipped.
		  			trow = ipoint.getRowFrom() - IMAGE_TEXT;
		  			if(frow < 0) frow = 0;
		  			if(trow < 0) trow = 0;
		  			if(frow != trow && (frow != ipoint.getRowFrom()))
		  			{
		  				setImageNearRowArea(ipoint, objCount.get(), frow, trow);
		  			}
		  			
		  			// Below the anchor there is no clamp: an anchor ending at row 7 searches rows
		  			// 8 to 17.
		  			frow = ipoint.getRowTo() + 1;
		  			trow = ipoint.getRowTo() + IMAGE_TEXT;
		  			setImageNearRowArea(ipoint, objCount.get(), frow, trow);

		  			// Columns are handled like rows, so a start column of 12 gives the range 11
		  			// down to 2.
		  			fcol = ipoint.getColFrom() - 1;
		  			tcol = ipoint.getColFrom() - IMAGE_TEXT;
		  			if(fcol < 0) fcol = 0;
		  			if(tcol < 0) tcol = 0;
		  			if(fcol != tcol && (fcol != ipoint.getColFrom()))
		  			{
		  				setImageNearColumnArea(ipoint, objCount.get(), fcol, tcol);
		  			}
		  			
		  			fcol = ipoint.getColTo() + 1;
		  			tcol = ipoint.getColTo() + IMAGE_TEXT;
		  			setImageNearColumnArea(ipoint, objCount.get(), fcol, tcol);
		  		}
		  	}

		}
		
		/**
		 * Tags cells in rows getRowFrom through getRowTo inclusive and in columns from getColFrom
		 * up to but not including getColTo. Rows absent from smXlsxDataAll are skipped rather than
		 * created, and a missing cell is added only when the anchor has text.
		 */
		private void setImageArea(ImagePoint ipoint, int objCount)
		{
			  			int frow = ipoint.getRowFrom();
			  			int trow = ipoint.getRowTo();
			  			int fcol = ipoint.getColFrom();
			  			int tcol = ipoint.getColTo();
			  			for(int row = frow; row <= trow; row++)
			  			{
			  				SortedMap<String, XlsxData> rowdata = null;
			  				if((rowdata = smXlsxDataAll.get(row)) != null)
			  				{
			  					for(int col = fcol; col < tcol; col++)
			  					{
			  						// The key is looked up among those stored from each cell's r
			  						// attribute during parsing.
			  						String colkey = getCellPoint.getXlsxNumToString(col) + row;
			  						XlsxData data = null;
					  				if((data = rowdata.get(colkey)) != null)
					  				{
					  					// Text is appended after a space, so an object overlapping
					  					// an already tagged cell adds to that cell's text.
					  					if(ipoint.getText() != null && ipoint.getText().equals("") == false) data.setText(data.getText() + " " + ipoint.getText());
					  					if(ipoint.isImage() == true)
					  					{
					  						// Type i marks image objects and o any other anchored
					  						// object; only images get a GID.
					  						data.settype("i");
					  						data.setGID(Integer.toString(objCount));
					  					}else{
					  						data.settype("o");
					  					}
					  					data.setObjPoint(Integer.toString(objCount));
					  				}
					  				else
					  				{
					  					if(ipoint.getText() != null && ipoint.getText().equals("") == false)
					  					{
					  						data = new XlsxData();
					  						data.insert(colkey, null, null, ipoint.getText());
					  						if(ipoint.isImage() == true)
					  						{
					  							data.settype("i");
					  							data.setGID(Integer.toString(objCount));
					  						}else{
					  							data.settype("o");
					  						}
					  						data.setObjPoint(Integer.toString(objCount));
					  						rowdata.put(colkey, data);
					  					}
					  				}	
			  					}
			  				}
			  			}
		}

		/**
		 * Searches rows from frow toward trow, in whichever direction their order implies, and
		 * tags cells in the anchor's column range. It stops after the first existing row that gets
		 * at least one tag, so at most one row is tagged. Equal bounds do nothing.
		 */
		private void setImageNearRowArea(ImagePoint ipoint, int objCount, int frow, int trow)
		{  			
	  			int fcol = ipoint.getColFrom();
	  			int tcol = ipoint.getColTo();
	  			int markingCount = 0;
	  			if(frow > trow) 
	  			{
	  				for(int row = frow; row >= trow; row--) // rows above the image, nearest first
	  				{
	  					SortedMap<String, XlsxData> rowdata = null;
	  					if((rowdata = smXlsxDataAll.get(row)) != null)
		  				{
	  						for(int col = fcol; col < tcol; col++)
				  			{
					  			String colkey = getCellPoint.getXlsxNumToString(col) + row;
				  				XlsxData data = null;
				  				if((data = rowdata.get(colkey)) != null)
				  				{
				  					if(ipoint.getText() != null && ipoint.getText().equals("") == false) data.setText(data.getText() + " " + ipoint.getText());
				  					if(ipoint.isImage() == true)
				  					{
				  						data.settype("i");
				  						data.setGID(Integer.toString(objCount));
				  					}else{
				  						data.settype("o");
				  					}
				  					data.setObjPoint(Integer.toString(objCount));
				  					markingCount++;
				  				}
				  				else
				  				{
				  					if(ipoint.getText() != null && ipoint.getText().equals("") == false)
				  					{
				  						data = new XlsxData();
				  						data.insert(colkey, null, null, ipoint.getText());
				  						if(ipoint.isImage() == true)
				  						{
				  							data.settype("i");
				  							data.setGID(Integer.toString(objCount));
				  						}else{
				  							data.settype("o");
				  						}
				  						data.setObjPoint(Integer.toString(objCount));
				  						rowdata.put(colkey, data);
				  						markingCount++;
				  					}
				  				}
				  			}
		  					// A row that is present but has no cells in range and no text to add
		  					// leaves the count at zero, so the search moves on to the next row.
		  					if(markingCount > 0) return;
		  				}
	  				}
	  			}else if(trow > frow) {
	  				for(int row = frow; row <= trow; row++) // rows below the image, nearest first
	  				{
	  					SortedMap<String, XlsxData> rowdata = null;
	  					if((rowdata = smXlsxDataAll.get(row)) != null)
		  				{
	  						for(int col = fcol; col < tcol; col++)
				  			{
					  			String colkey = getCellPoint.getXlsxNumToString(col) + row;
				  				XlsxData data = null;
				  				if((data = rowdata.get(colkey)) != null)
				  				{
				  					if(ipoint.getText() != null && ipoint.getText().equals("") == false) data.setText(data.getText() + " " + ipoint.getText());
				  					if(ipoint.isImage() == true)
				  					{
				  						data.settype("i");
				  						data.setGID(Integer.toString(objCount));
				  					}else{
				  						data.settype("o");
				  					}
				  					data.setObjPoint(Integer.toString(objCount));
				  					markingCount++;
				  				}
				  				else
				  				{
				  					if(ipoint.getText() != null && ipoint.getText().equals("") == false)
				  					{
				  						data = new XlsxData();
				  						data.insert(colkey, null, null, ipoint.getText());
				  						if(ipoint.isImage() == true)
				  						{
				  							data.settype("i");
				  							data.setGID(Integer.toString(objCount));
				  						}else{
				  							data.settype("o");
				  						}
				  						data.setObjPoint(Integer.toString(objCount));
				  						rowdata.put(colkey, data);
				  						markingCount++;
				  					}
				  				}
				  			}
		  					if(markingCount > 0) return;
		  				}
	  				}
	  			}
	  			
		}
		
		/**
		 * For each row the anchor spans, walks columns from fcol toward tcol, excluding tcol
		 * itself, e.g. 11 down to 3 or 5 up to 13. As soon as one row yields a tag the method
		 * returns, so later rows of the anchor are not searched.
		 */
		private void setImageNearColumnArea(ImagePoint ipoint, int objCount, int fcol, int tcol)
		{
					int frow = ipoint.getRowFrom();
		  			int trow = ipoint.getRowTo();
		  			
		  			int markingCount = 0;
		  			if(fcol > tcol) 
		  			{
		  				for(int row = frow; row <= trow; row++) // columns left of the image, nearest first
		  				{
		  					SortedMap<String, XlsxData> rowdata = null;
		  					if((rowdata = smXlsxDataAll.get(row)) != null)
			  				{
		  						for(int col = fcol; col > tcol; col--)
					  			{
						  			String colkey = getCellPoint.getXlsxNumToString(col) + row;
					  				XlsxData data = null;
					  				if((data = rowdata.get(colkey)) != null)
					  				{
					  					if(ipoint.getText() != null && ipoint.getText().equals("") == false) data.setText(data.getText() + " " + ipoint.getText());
					  					if(ipoint.isImage() == true)
					  					{
					  						data.settype("i");
					  						data.setGID(Integer.toString(objCount));
					  					}else{
					  						data.settype("o");
					  					}
					  					data.setObjPoint(Integer.toString(objCount));
					  					markingCount++;
					  				}
					  				else
					  				{
					  					if(ipoint.getText() != null && ipoint.getText().equals("") == false)
					  					{
					  						data = new XlsxData();
					  						data.insert(colkey, null, null, ipoint.getText());
					  						if(ipoint.isImage() == true)
					  						{
					  							data.settype("i");
					  							data.setGID(Integer.toString(objCount));
					  						}else{
					  							data.settype("o");
					  						}
					  						data.setObjPoint(Integer.toString(objCount));
					  						rowdata.put(colkey, data);
					  						markingCount++;
					  					}
					  				}
					  			}
			  					if(markingCount > 0) return;
			  				}
		  				}
		  			}else if(tcol > fcol) {
		  				for(int row = frow; row <= trow; row++) // columns right of the image
		  				{
		  					SortedMap<String, XlsxData> rowdata = null;
		  					if((rowdata = smXlsxDataAll.get(row)) != null)
			  				{
		  						for(int col = fcol; col < tcol; col++)
					  			{
						  			String colkey = getCellPoint.getXlsxNumToString(col) + row;
					  				XlsxData data = null;
					  				if((data = rowdata.get(colkey)) != null)
					  				{
					  					if(ipoint.getText() != null && ipoint.getText().equals("") == false) data.setText(data.getText() + " " + ipoint.getText());
					  					if(ipoint.isImage() == true)
					  					{
					  						data.settype("i");
					  						data.setGID(Integer.toString(objCount));
					  					}else{
					  						data.settype("o");
					  					}
					  					data.setObjPoint(Integer.toString(objCount));
					  					markingCount++;
					  				}
					  				else
					  				{
					  					if(ipoint.getText() != null && ipoint.getText().equals("") == false)
					  					{
					  						data = new XlsxData();
					  						data.insert(colkey, null, null, ipoint.getText());
					  						if(ipoint.isImage() == true)
					  						{
					  							data.settype("i");
					  							data.setGID(Integer.toString(objCount));
					  						}else{
					  							data.settype("o");
					  						}
					  						data.setObjPoint(Integer.toString(objCount));
					  						rowdata.put(colkey, data);
					  						markingCount++;
					  					}
					  				}
					  			}
			  					if(markingCount > 0) return;
			  				}
		  				}
		  			}
		}

	/**
	 * Elements are matched by qualified name only. The r and t attributes of rows and cells are
	 * kept until the matching end tag.
	 */
	public void startElement(String namespace, String localName,
	String qname, Attributes atts)
	{
		if(qname.equals(S_ROW))
		{
			row_id = atts.getValue(ID);
			s_row = true;
		}else if(qname.equals(S_COL))
		{
			col_id = atts.getValue(ID);
			col_type = atts.getValue(TYPE);
			s_col = true;
		}else if(qname.equals(VALUE))
		{
			value = true;
			valueText.setLength(0);
		}else if(qname.equals(DRAWING) && atts.getValue(RELATION_ID) != null)
		{
			// The list is created on first use, so its absence tells getDrawData that the sheet
			// has no drawing.
			if(drawList == null) drawList = new ArrayList<String>();
			drawList.add(atts.getValue(RELATION_ID));
		}
	}

	
	@Override  
	public void characters(char[] ch, int start, int length) throws SAXException {  
		
		// Only text inside a v that sits inside a c inside a row is stored.
		if(s_row && s_col && value)
		{
			valueText.append(ch, start, length);
			// A fresh entry replaces the previous one on each call, so the last chunk leaves the
			// cell holding the whole accumulated text.
			XlsxData data = new XlsxData();
			if(col_type != null && col_type.equals("s"))
			{
				// For shared strings the accumulated text is the list index, so 7 stores alString
				// entry 7.
				data.insert(col_id, "c", null, alString.get(Integer.parseInt(valueText.toString())));
			}else{
				data.insert(col_id, "c", null, valueText.toString());
			}
			
			// Cells are grouped under the numeric row from getCellPoint, not under the raw
			// attribute string.
			Integer rowKey = getCellPoint.getXlsxRow(row_id);
			SortedMap<String, XlsxData> rowdata = null;
			if((rowdata = smXlsxDataAll.get(rowKey)) != null)
			{
				rowdata.put(col_id, data);  
			}else{
				rowdata = new TreeMap<String, XlsxData>();
				rowdata.put(col_id, data); 
				smXlsxDataAll.put(rowKey, rowdata);
			}
		}
	} 
	
	/**
	 * Clearing the flags on each end tag keeps text outside v, or in a c outside a row, from being
	 * stored.
	 */
	public void endElement(String namespace, String localName, String qname)
	{
		if(qname.equals(S_ROW))
		{
			row_id = null;
			s_row = false;
		}else if(qname.equals(S_COL))
		{
			col_id = null;
			col_type = null;
			s_col = false;
		}else if(qname.equals(VALUE))
		{
			value = false;
		}
	}

	
	/**
	 * Parses the sheet without image output. A file larger than
	 * FilterProperties.excelMaxSheetFileSize is skipped with a warning, which leaves drawList null
	 * so a later getDrawData does nothing.
	 */
	public void processSAX(String fileName, AtomicInteger objCount, ConcurrentHashMap<String, Thumbnail> thumbnails) throws Exception {
		this.xmlFileName = fileName;
		File inputFile = new File(fileName);
		if(inputFile.length() > FilterProperties.excelMaxSheetFileSize)
		{
			System.out.println("WARN " + fileName + " is too Big, Skip Parsering " + inputFile.length());
			return;
		}
		InputSource input = new InputSource(new FileInputStream(new File(fileName)));
		this.objCount = objCount;
		this.thumbnails = thumbnails;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// do not resolve external entities from document content
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		
		// ParserAdapter wraps the SAX1 parser so that this handler receives SAX2 content
		// callbacks.
		ParserAdapter pa = new ParserAdapter(sp.getParser());
		pa.setContentHandler(this);
		// The input stream is closed whether or not parsing fails.
		try { pa.parse(input); } finally { input.getByteStream().close(); }
	}
	
	/**
	 * Performs the same parse with no size limit, and also records the image folder (creating it
	 * if missing) and whether getDrawData should copy images into it.
	 */
	public void processSAX(String fileName, AtomicInteger objCount, ConcurrentHashMap<String, Thumbnail> thumbnails, String imgPath, boolean makeImage) throws Exception {
		this.xmlFileName = fileName;
		InputSource input = new InputSource(new FileInputStream(new File(fileName)));
		this.objCount = objCount;
		this.thumbnails = thumbnails;
		this.makeImage = makeImage;
		imageTargetPath = new File(imgPath);
		if(imageTargetPath.exists() == false) imageTargetPath.mkdirs();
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
