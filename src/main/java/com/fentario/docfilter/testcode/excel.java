/*
 * Walks the records of an Excel workbook with the POI event API, printing sheet names, row spans,
 * numeric cells, text objects and shared-string values as each record arrives, then reopens the
 * same file with the POI user model and reads one cell. processRecord depends on record order,
 * because label cells hold only an index into the string table that an earlier SST record stored
 * in sstrec. The file path comes from args[0].
 */
package com.fentario.docfilter.testcode;

import com.fentario.docfilter.util.StrUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.TextObjectRecord;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class excel implements HSSFListener
{
  /**
   * Stays null until an SST record is seen, so label cells can only be resolved after that record.
   */
  private SSTRecord sstrec;

  public void processRecord(Record record)
  {
    switch (record.getSid()) {
    case BoundSheetRecord.sid:
      BoundSheetRecord bsr = (BoundSheetRecord) record;
      System.out.println("New sheet named: " + bsr.getSheetname());
      break;
    case RowRecord.sid:
      RowRecord rowrec = (RowRecord) record;
      System.out.println("Row found, first column at "
      + rowrec.getFirstCol() + " last column at "
      + rowrec.getLastCol());
      break;
      case TextObjectRecord.sid:
        TextObjectRecord lrec3 = (TextObjectRecord) record;
        String text = lrec3.toString();
        text = StrUtil.cvtToXMLString(text);
        System.out.println("TextObject :" + text);
        break;
    case NumberRecord.sid:
      NumberRecord numrec = (NumberRecord) record;
      System.out.println("Cell found with value " + numrec.getValue()
          + " at row " + numrec.getRow() + " and column " + numrec.getColumn());
      break;
    // SSTRecords store a array of unique strings used in Excel.
    case SSTRecord.sid:
      sstrec = (SSTRecord) record;
      // Prints every shared string with its index; a table of 3 strings prints indices 0, 1 and 2.
      for (int k = 0; k < sstrec.getNumUniqueStrings(); k++) {
        System.out.println("String table value " + k + " = " + sstrec.getString(k));
      }
      break;
    case LabelSSTRecord.sid:
      LabelSSTRecord lrec = (LabelSSTRecord) record;
      // The label cell stores only an index, which is looked up in the saved string table.
      System.out.println("String cell found with value " + sstrec.getString(lrec.getSSTIndex()));
      break;
    case BOFRecord.sid:
      BOFRecord bof = (BOFRecord) record;
      // A BOF record starts either the workbook globals or a sheet; other BOF types print nothing.
      if (bof.getType() == bof.TYPE_WORKBOOK) {
        System.out.println("Encountered workbook");
      } else if (bof.getType() == bof.TYPE_WORKSHEET) {
        System.out.println("Encountered sheet reference");
      }
      break;
    }
  }

  public static void main(String[] args)
  throws IOException
  {
    // open an input stream to an Excel file and associate it with the POI
    // filesystem wrapper
    FileInputStream fin = new FileInputStream(args[0]);
    POIFSFileSystem poifs = new POIFSFileSystem(fin);
    // get the Workbook (excel part) stream in a InputStream
    InputStream din = poifs.createDocumentInputStream("Workbook");
    HSSFRequest req = new HSSFRequest();
    // Every record is passed to the listener, and the switch ignores the record types it does not
    // list.
    req.addListenerForAllRecords(new excel());
    HSSFEventFactory factory = new HSSFEventFactory();
    factory.processEvents(req, din);
    fin.close();
    din.close();


    System.out.println("done.");


    // Opens the file a second time, because the first stream has already been closed.
    POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(args[0]));
    HSSFWorkbook wb = new HSSFWorkbook(fs);
    HSSFSheet sheet = wb.getSheetAt(0);
    // Row and cell indexes are zero-based, so this reads the eighth row and its second cell.
    HSSFRow row = sheet.getRow(7);
    row.getCell((short) 1);
  }
}
