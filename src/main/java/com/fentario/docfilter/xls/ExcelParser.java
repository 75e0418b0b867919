/*
 * Converts a binary spreadsheet into XML through POI's event model. xls2xml opens the workbook
 * stream inside the compound file and feeds every record to processRecord, which sends text,
 * numbers and drawn objects to an ExcelXMLMaker. Format and extended-format records are stored as
 * they arrive, so formatMatch can later turn numeric cells into strings. Drawing records queue the
 * cell anchors of shapes, and the object and text-object records that follow take those anchors in
 * order. All parsing state lives in fields, so one instance handles one file at a time, and
 * initialize resets it at the start of each conversion.
 */
package com.fentario.docfilter.xls;

import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.CommonObjectDataSubRecord;
import org.apache.poi.hssf.record.DrawingRecord;
import org.apache.poi.hssf.record.ExtendedFormatRecord;
import org.apache.poi.hssf.record.FormatRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.MulRKRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.ObjRecord;
import org.apache.poi.hssf.record.RKRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.SubRecord;
import org.apache.poi.hssf.record.TextObjectRecord;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

public class ExcelParser implements HSSFListener  
{
	private final boolean DEBUG_CONSOLE = false;
	
	/* output file */
	private ExcelXMLMaker excelXMLMaker;
	
	/* input property */
	private File 	srcFile = null;
	private File 	trgFile = null;

	/**
	 * Shared string table. Label cells hold only an index into it, so it must arrive before any
	 * LabelSSTRecord is looked up.
	 */
	private SSTRecord sstrec = null;

	/**
	 * Format records keyed by their index code; formatMatch finds them through an extended
	 * format's format index.
	 */
	private Hashtable formatRecTable = new Hashtable();
	/**
	 * Extended format records in arrival order. A cell's XF index is used directly as a position
	 * in this list.
	 */
	private Vector extendedFormatRecVector = new Vector();

	/**
	 * Queue of anchor tables (SHEET, XF, YF, XT, YT) added by drawing records, with one removed
	 * from the front for each object record.
	 */
	private Vector objectVector 	= new Vector();
	/**
	 * Holds at most one anchor, the latest from a drawing record, which the next text object
	 * record takes.
	 */
	private Vector textObjectVector = new Vector();
	
	/**
	 * Count of bound sheet records, used as the sheet number when a sheet name is written.
	 */
	private int m_sheetCount = 0;
	/**
	 * 1-based number of the current worksheet, raised at each worksheet BOF; it is 0 until the
	 * first one.
	 */
	private int sheetPos = 0;
	/**
	 * Object records seen in the current sheet, passed to the maker as each object's number.
	 */
	private int objCount = 0;
	private boolean bUseSkipCell = false;
	
	public ExcelParser()
	{
	}
	
	/**
	 * Clears the per-file lists and counters so one parser can convert several files in turn, as
	 * main does.
	 */
	private void initialize()
	{
		this.extendedFormatRecVector.clear();
		this.formatRecTable.clear();
		
		this.objectVector.clear();
		this.textObjectVector.clear();
		
		this.m_sheetCount	= 0;
		this.sheetPos 		= 0;
		this.objCount		= 0;
	}
		
	/**
	 * Passed on to each new ExcelXMLMaker in xls2xml, so it must be set before the conversion it
	 * should affect.
	 */
	public void setUseSkipCell(boolean bUseSkipCell) 
	{
		this.bUseSkipCell = bUseSkipCell;
	}

	/**
	 * Returns true only when all records were processed and the output was closed. Any exception,
	 * including a password-protected file, is printed and gives false, and both input streams are
	 * closed in every case.
	 */
	public boolean xls2xml(String docFilePathName,String xmlFilePathName) throws Exception
	{
		FileInputStream fin 	= null;
		POIFSFileSystem poifs 	= null;
		InputStream din 		= null;
		boolean result = false;
		
		try
		{
			this.initialize();
			srcFile = new File(docFilePathName);
			trgFile = new File(xmlFilePathName);
			
			/* output file create */
			excelXMLMaker = new ExcelXMLMaker(srcFile,trgFile);
			
			excelXMLMaker.setUseSkipCell(this.bUseSkipCell);
			
			/* input file create */
	        fin = new FileInputStream(srcFile);
	        poifs = new POIFSFileSystem(fin);
	        DirectoryEntry root = poifs.getRoot();

	        // Picks the stream by name. With 'Workbook' missing the value becomes 7 and 'Book' is
	        // read. With 'Book' missing it becomes 8. If both exist it stays 0 and 'Workbook' is
	        // read. If neither exists it ends as 8, and opening 'Workbook' throws into the catch.
	        int excelVersion = 0;
	        try 
	        {
	        	root.getEntry("Workbook");
			} 
	        catch(FileNotFoundException fnfe) 
			{
	        	excelVersion = 7;
	        }
			
	        try 
	        {
	        	root.getEntry("Book");
			} 
	        catch(FileNotFoundException fnfe) 
			{
	        	excelVersion = 8;
	        }

	        if(excelVersion == 7) 
	        {
	        	din = poifs.createDocumentInputStream("Book");
			}
	        else 
	        {
				din = poifs.createDocumentInputStream("Workbook");
			}
			
	        HSSFRequest req = new HSSFRequest();
	        // Every record type reaches processRecord, and the switch there ignores types it has
	        // no case for.
	        req.addListenerForAllRecords(this);
	        HSSFEventFactory recordFactory = new HSSFEventFactory();
        	// Blocks until the whole stream is read, calling processRecord for each record in file
        	// order.
        	recordFactory.processEvents(req, din);
        	
        	excelXMLMaker.close();
			
        	result = true;
		}
	    catch (EncryptedDocumentException e) 
	    {
	    	System.out.println("This document is password protected: " + docFilePathName);
		} 
	    catch(Exception e) 
	    {
	    	e.printStackTrace();
		}
	    finally 
	    {
	    	
	    	// The document stream is closed before the file stream it reads from; close errors are
	    	// ignored.
	    	if (din != null)
	    	{
	    		try
	    		{
	    			din.close();
	    		}
	    		catch(IOException ie)
	    		{} 
	    		finally
	    		{
	    			din = null;
	    		}
	    	}
	    	
	    	if (fin != null)
	    	{
		    	try 
		    	{
		    		fin.close();
		    	}
		    	catch(IOException ie)
		    	{} 
		    	finally
	    		{
		    		fin = null;
	    		}
	    	}
	    }
	    return result;
	}
	
	/**
	 * This method listens for incoming records and handles them as required.
	 * @param record the record read from the workbook stream
	 */
	    
	public void processRecord(Record record) 
	{
		// Records arrive in stream order, so SST, format and XF records are stored before the
		// sheet records that use them. Cell rows and columns are shifted by one, so the maker gets
		// 1-based positions.
		switch (record.getSid()) 
		{
			case BOFRecord.sid:
			{
				BOFRecord bof = (BOFRecord) record;
				// Only worksheet BOFs advance the sheet number, and objCount restarts for each
				// sheet.
				if (bof.getType() == BOFRecord.TYPE_WORKSHEET)
				{
					this.sheetPos++;
 					this.objCount = 0;
				}
				break;
			}
			
			case BoundSheetRecord.sid:
			{
				BoundSheetRecord bsr = (BoundSheetRecord) record;
				this.m_sheetCount++;
				String sheetName = bsr.getSheetname();
				sheetName = sheetName.trim();
				// Names starting with 'Sheet' are skipped. Other names go to the maker at column
				// 0, row 0 of the sheet with this bound-sheet ordinal.
				if (!sheetName.startsWith("Sheet"))
				{
					this.excelXMLMaker.writeCell(sheetName,m_sheetCount,0,0);
				}
				break;
			}
			
			case SSTRecord.sid: 
			{
				this.sstrec = (SSTRecord) record;
				break;
			}
			
			case LabelSSTRecord.sid: 	// LABEL 
			{
				LabelSSTRecord lrec = (LabelSSTRecord) record;
				String labelSST = this.sstrec.getString(lrec.getSSTIndex()).getString();
				labelSST = labelSST.trim();
				// Labels that are empty after trimming are not written.
				if (labelSST.length() <= 0)
				{
					break;
				}
				this.excelXMLMaker.writeCell(labelSST,this.sheetPos,lrec.getColumn()+1,lrec.getRow()+1);
				break;
			}

			case RKRecord.sid: 
			{	
				RKRecord rkrec = (RKRecord) record;
				String formattedString = formatMatch(rkrec.getXFIndex(),rkrec.getRKNumber());
				this.excelXMLMaker.writeCell(formattedString,this.sheetPos,rkrec.getColumn()+1,rkrec.getRow()+1);
				break;
			}
			
			case MulRKRecord.sid: 
			{
				MulRKRecord mulrkrec = (MulRKRecord) record;
				// One record covers a run of cells in a row. With first column 2 and three values,
				// columns 3, 4 and 5 are written.
				for (int i = 0; i < mulrkrec.getNumColumns(); i++) 
				{
					String formattedString = formatMatch(mulrkrec.getXFAt(i),mulrkrec.getRKNumberAt(i));
					this.excelXMLMaker.writeCell(formattedString,this.sheetPos,mulrkrec.getFirstColumn()+i+1,mulrkrec.getRow()+1);
				}
				break;
			}
			
			case FormulaRecord.sid : 
			{
				FormulaRecord forrec = (FormulaRecord) record;
				// Only the formula's numeric result is formatted; the formula itself is not read.
				String formattedString = formatMatch(forrec.getXFIndex(),forrec.getValue());
				this.excelXMLMaker.writeCell(formattedString,this.sheetPos,forrec.getColumn()+1,forrec.getRow()+1);
				break;
			}

			case NumberRecord.sid: 
			{
				NumberRecord numrec = (NumberRecord) record;
				String formattedString = formatMatch(numrec.getXFIndex(),numrec.getValue());
				this.excelXMLMaker.writeCell(formattedString,this.sheetPos,numrec.getColumn()+1,numrec.getRow()+1);
				break;
			}
			
			case FormatRecord.sid: 
			{
 				FormatRecord frec = (FormatRecord) record;
				// A repeated index code replaces the earlier record.
				formatRecTable.put(new Integer(frec.getIndexCode()),frec);
				break;
			}
			
			case ExtendedFormatRecord.sid:
			{
				ExtendedFormatRecord efrec = (ExtendedFormatRecord) record;
				extendedFormatRecVector.add(efrec);
				break;
			}
			
			case TextObjectRecord.sid: 
			{
				// A text object with no pending anchor from a drawing record is dropped.
				if (this.textObjectVector.isEmpty())
				{
					break;
				}

				// Removing the anchor means a second text object after the same drawing record is
				// also dropped.
				Hashtable ht = (Hashtable) this.textObjectVector.remove(0);

				int sheet = ((Integer) ht.get("SHEET")).intValue();
				int xf = ((Integer) ht.get("XF")).intValue();
				int yf = ((Integer) ht.get("YF")).intValue();
				int xt = ((Integer) ht.get("XT")).intValue();
				int yt = ((Integer) ht.get("YT")).intValue();
				
				TextObjectRecord lrec = (TextObjectRecord) record;
				HSSFRichTextString hssfString = lrec.getStr();
				
				if (hssfString == null || hssfString.length() <= 0)
				{
					break;
				}
				// The text is passed through StrUtil.cvtToXMLString and trimmed, then written as
				// object text at the anchor's 1-based corners.
				String text = StrUtil.cvtToXMLString(hssfString.getString()).trim();
				
				if (text.length() <= 0)
				{
					break;
				}
				
				this.excelXMLMaker.writeOnObject(text,0,sheet,xf+1,yf+1,xt+1,yt+1);
				
				break;
			}
			
			case ObjRecord.sid: 
			{
				// The count rises before the queue check, so the number passed to the maker is the
				// object record's position in the sheet, even when some records get no anchor.
				this.objCount++;
				if (this.objectVector.isEmpty())
				{
					break;
				}
				
				// Anchors pair with object records in the order the drawing records queued them.
				Hashtable ht = (Hashtable) this.objectVector.remove(0);
				int sheet = ((Integer) ht.get("SHEET")).intValue();
				int xf = ((Integer) ht.get("XF")).intValue();
				int yf = ((Integer) ht.get("YF")).intValue();
				int xt = ((Integer) ht.get("XT")).intValue();
				int yt = ((Integer) ht.get("YT")).intValue();
				
				// With columns 2 to 2 and rows 5 to 5, both spans are 0 and nothing is written.
				// With columns 2 to 3, the span is 1 and the object is written.
				if ((xt - xf) < 1 && (yt - yf) < 1) // objects smaller than one cell are not written
				{
					break;
				}
				
				ObjRecord oRec = (ObjRecord) record;
				
				List<SubRecord> subrecords = oRec.getSubRecords();
				if (subrecords == null)
				{
					break;
				}
				
				// only the first common object data sub record is written
				for (Iterator iterator = subrecords.iterator(); iterator.hasNext();)
				{
					SubRecord r = (SubRecord) iterator.next();
					if (r instanceof CommonObjectDataSubRecord)
					{
						// Pictures and drawings are both written as images, charts as charts, and
						// any other type as a generic object whose marker carries the numeric
						// type. The marker lists 1-based columns and then rows: anchor columns
						// 0..2 and rows 1..4 give ##IMAGE(1~3:2~5)##.
						short objType = ((CommonObjectDataSubRecord) r).getObjectType();
						if (objType == CommonObjectDataSubRecord.OBJECT_TYPE_PICTURE)
						{
							this.excelXMLMaker.writeImage("##IMAGE(" + (xf+1) + "~" + (xt+1) + ":" + (yf+1) + "~" + (yt+1) + ")##",this.objCount,sheet,xf+1,yf+1,xt+1,yt+1);
						}
						else if (objType == CommonObjectDataSubRecord.OBJECT_TYPE_MICROSOFT_OFFICE_DRAWING)
						{
							this.excelXMLMaker.writeImage("##IMAGE(" + (xf+1) + "~" + (xt+1) + ":" + (yf+1) + "~" + (yt+1) + ")##",this.objCount,sheet,xf+1,yf+1,xt+1,yt+1);
						}
						else if (objType == CommonObjectDataSubRecord.OBJECT_TYPE_CHART)
						{
							this.excelXMLMaker.writeChart("##CHART(" + (xf+1) + "~" + (xt+1) + ":" + (yf+1) + "~" + (yt+1) + ")##",this.objCount,sheet,xf+1,yf+1,xt+1,yt+1);
						}
						else
						{
							this.excelXMLMaker.writeObject("##OBJECT-" + objType + "(" + (xf+1) + "~" + (xt+1) + ":" + (yf+1) + "~" + (yt+1) + ")##",this.objCount,sheet,xf+1,yf+1,xt+1,yt+1);
						}
						// Stops at the first common object data sub record, so at most one item is
						// written for each object record.
						break;
					}
				}
				break;
			}
			
			case DrawingRecord.sid:
			{
				// Records shorter than 30 bytes queue no anchor, so later object records take
				// whatever anchors are still queued.
				int len = record.getRecordSize();
				if (len >= 30)
				{
					byte[] buffer = new byte[record.getRecordSize()];
					buffer = record.serialize();
					// Four little-endian shorts are read at fixed offsets counted back from the
					// end of the serialized record and used as the shape's first and last column
					// and row.
					int locxf = len - 24;
					int locyf = len - 20;
					int locxt = len - 16;
					int locyt = len - 12;
					short xf = LittleEndian.getShort(buffer,locxf);
					short yf = LittleEndian.getShort(buffer,locyf);
					short xt = LittleEndian.getShort(buffer,locxt);
					short yt = LittleEndian.getShort(buffer,locyt);
					
					Hashtable ht = new Hashtable();
					ht.put("SHEET",new Integer(this.sheetPos));
					ht.put("XF",new Integer(xf));
					ht.put("YF",new Integer(yf));
					ht.put("XT",new Integer(xt));
					ht.put("YT",new Integer(yt));
					
					this.objectVector.add(ht);
					
					// The text queue is reset to hold only this anchor, while the object queue
					// keeps growing; both hold the same table.
					this.textObjectVector.clear();
					this.textObjectVector.add(ht);
				}
				break;
			}
		}
	}
	
	/**
	 * Turns a numeric cell into text. The XF index picks an extended format, its format index
	 * picks a stored format record, and that record's format string is looked up in a fixed table
	 * of DecimalFormat patterns. Each miss falls back to '###.##', so 1234.567 gives '1234.57' and
	 * 3.0 gives '3'.
	 */
	private String formatMatch(short xfIndex,double value) 
	{
		
		// The table is rebuilt on each call. A key must equal a format string exactly, so any
		// other spelling of the same format uses the fallback.
		Hashtable ht = new Hashtable();
		ht.put("\"\\\"#,##0;\\-\"\\\"#,##0","###");
		ht.put("\\$#,##0_);[Red]\\(\\$#,##0\\)","###");
		ht.put("\"$\"#,##0_);\\(\"$\"#,##0\\)","###");
		ht.put("\"$\"#,##0_);[Red]\\(\"$\"#,##0\\)","###");
		ht.put("\\$#,##0_);\\(\\$#,##0\\)","###");
		ht.put("\"$\"#,##0.00_);\\(\"$\"#,##0.00\\)","###.##");
		ht.put("\"\\\"#,##0.00;[Red]\\-\"\\\"#,##0.00","###.##");
		ht.put("\\$#,##0.00_);[Red]\\(\\$#,##0.00\\)","###.##");
		ht.put("0.00000","###.#####");
		ht.put("0.0000","###.####");
		ht.put("0.000","###.###");
		ht.put("0.00","###.##");
		// A percent pattern multiplies by 100, so 0.125 becomes '12.5%'.
		ht.put("0.0%","###.#%");
		ht.put("0.0_);\\(0.0\\)","###.#");
		ht.put("0.0_);[Red]\\(0.0\\)","###.#");
		
		String formattedString = "";
		String patternString = null;
		
		// An XF index with no stored extended format record uses the default pattern.
		if(extendedFormatRecVector.size() <= xfIndex)
		{
			DecimalFormat formatter = new DecimalFormat("###.##");
		 	formattedString = formatter.format(value);
			return formattedString;
		}
		
		ExtendedFormatRecord efr = (ExtendedFormatRecord) extendedFormatRecVector.get(xfIndex);
		
		short fIndex = efr.getFormatIndex();
		
		// Format indexes 0 and 3 skip the table lookup and use the default pattern.
		if(fIndex == 0x03 || fIndex == 0x00)
		{
			DecimalFormat formatter = new DecimalFormat("###.##");
		 	formattedString = formatter.format(value);
			
			return formattedString;
		}		
		
		if(!formatRecTable.containsKey(new Integer(fIndex)))
		{
			DecimalFormat formatter = new DecimalFormat("###.##");
		 	formattedString = formatter.format(value);
		 		
		 	return formattedString;
		 			
		}
		FormatRecord fr = (FormatRecord) formatRecTable.get(new Integer(fIndex));
		
		patternString = (String) ht.get(fr.getFormatString());
		
		if (patternString == null)
		{
			DecimalFormat formatter = new DecimalFormat("###.##");
		 	formattedString = formatter.format(value);
		}
		else
		{
			DecimalFormat formatter = new DecimalFormat(patternString);
		 	formattedString = formatter.format(value);
		}
		
		return formattedString;

	}	
	
	/**
	 * Converts the file named by args[0], or each entry of that directory, and writes '<input
	 * path>.xml' beside it, so a.xls gives a.xls.xml. It then prints the total seconds, the file
	 * count and the average seconds per file.
	 */
	public static void main(String[] args) throws Exception
	{		
		ExcelParser excelParser = new ExcelParser();
		
		File inputFile = new File(args[0]);
		File[] files;
		if(inputFile.isDirectory())
		{
			files = inputFile.listFiles();
		}
		else
		{
			files = new File[]{inputFile};
		}
		
		long time = System.currentTimeMillis();
		
		// One parser is reused for every file, and xls2xml resets its state first.
		for(int i=0 ; i < files.length ; i++)
		{
			
			if((excelParser.xls2xml(files[i].getAbsolutePath(),files[i] + ".xml")))
			{	
				System.out.println("xls => xml..........success");
			}
			else
			{	
				System.out.println("xls => xml..........fail");
			}
		}
		
		System.out.println("Running Time : " + (System.currentTimeMillis() - time) / 1000.0d );
		System.out.println("Num of File  : " + files.length );
		System.out.println("Time / File  : " + (double)(System.currentTimeMillis() - time) / files.length / 1000.0d );
		
	}
}
