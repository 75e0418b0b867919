package com.fentario.docfilter.ppt_old;

import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class PPTParser_ALES implements ERFListener {
   private File srcFile;
   private File trgFile;
   private FileWriter writer;
   private PPTXMLMaker pptXMLMaker;
   private int slidePos;
   private short parentRecId;
   private static final short[] PARENT_REC_ID = new short[]{1000, 1006, 1008, 1010, 1016, 1018, 1023, 1031, 1033, 1043, 1044, 2000, 2005, 4040, 4080, 4085, 6002};
   // Placeholder and template texts that are not real slide content
   private static final String[] trashWords = new String[]{"", "마스터 제목 스타일 편집", "마스터 부제목 스타일 편집", "마스터 제목 유형 편집", "마스터 부제목 유형 편집<", "마스터 부제목 유형 편집", ". 마스터 제목 유형을 편집하려면 누르십시오", "마스터 제목 유형을 편집하려면 누르십시오.", "마스터 문자열 유형 편집", "마스터 문자열 유형을 편집하려면 누르십시오.", "마스터 문자열 유형 편집 둘째 수준 셋째 수준 넷째 수준 다섯째 수준", "마스터 문자열 유형을 편집하려면 누르십시오. 둘째 수준 세째 수준 네째 수준 다섯째 수준", "마스터 텍스트 스타일을 편집합니다", "마스터 텍스트 스타일을 편집합니다 둘째 수준 셋째 수준 넷째 수준 다섯째 수준", "제목 유형을 지정하십시오", "문자열 유형을 지정하십시오", "둘째 수준", "세째 수준", "네째 수준", "다섯째 수준", "셋째 수준", "넷째 수준", "*", "**", "Click to edit Master title style", "Click to edit Master text styles Second level Third level Fourth level Fifth level", "Click to edit Master subtitle style", "Click to edit Master text styles", "Click to edit Master notes styles", "Click to edit chapter subtitle", "Click to edit chapter title", "Slide Title", "Body Text", "Second level", "Third level", "Fourth level", "Fifth level", "Second Level", "Third Level", "Fourth Level", "Fifth Level"};

   private void initialize() {
      this.slidePos = 0;
      this.parentRecId = 0;
   }

   public boolean ppt2xml(String pptFile, String xmlFile) {
      FileInputStream fin = null;
      POIFSFileSystem poifs = null;
      InputStream din = null;
      boolean result = true;

      try {
         this.initialize();
         this.srcFile = new File(pptFile);
         this.trgFile = new File(xmlFile);
         fin = new FileInputStream(this.srcFile);
         poifs = new POIFSFileSystem(fin);
         din = poifs.createDocumentInputStream("PowerPoint Document");
         this.pptXMLMaker = new PPTXMLMaker(this.srcFile, this.trgFile);
         EventRecordFactory recordFactory = new EventRecordFactory();
         recordFactory.registerListener(this);
         recordFactory.processRecords(din);
         this.pptXMLMaker.close();
         return result;
      } catch (Exception e) {
         PrintStream errorOut = null;

         try {
            errorOut = new PrintStream(new FileOutputStream(this.srcFile + ".err"));
            e.printStackTrace(errorOut);
            e.printStackTrace(System.out);
         } catch (Exception ignored) {
            ;
         } finally {
            if (errorOut != null) {
               try {
                  errorOut.close();
               } catch (Exception ignored) {
                  ;
               }
            }

         }

         result = false;
      } finally {
         if (din != null) {
            try {
               din.close();
               din = null;
            } catch (IOException e) {
               din = null;
            } finally {
               din = null;
            }
         }

         if (fin != null) {
            try {
               fin.close();
               fin = null;
            } catch (IOException e) {
               fin = null;
            } finally {
               fin = null;
            }
         }

      }

      return result;
   }

   boolean bCount = false;

   public boolean processRecord(Record record) {
      short recid = record.getSid();
      if (this.isParent(recid)) {
         this.parentRecId = recid;
      }

      switch(recid) {
      case 1000:
         this.slidePos = 0;
         this.pptXMLMaker.resetText();
         break;
      case 1011:
         if (this.bCount) {
            ++this.slidePos;
         }
         break;
      case 1035:
         this.bCount = false;
         break;
      case 1036:
         this.pptXMLMaker.setTextMode(PPTXMLMaker.MODE_OBJECT);
         break;
      case 2000:
         this.bCount = true;
         break;
      case 4000: {
         TextCharsAtom rec = (TextCharsAtom)record;
         String text = rec.getText();
         text = this.pptTrim(text);
         if (!this.isTrash(text)) {
            this.pptXMLMaker.writeText(text, "");
         }
         break;
      }
      case 4008: {
         TextBytesAtom rec = (TextBytesAtom)record;
         String text = rec.getText();
         text = this.pptTrim(text);
         if (!this.isTrash(text)) {
            this.pptXMLMaker.writeText(text, "");
         }
         break;
      }
      case 4057:
         this.bCount = true;
         break;
      case 4080:
         this.pptXMLMaker.setTextMode(PPTXMLMaker.MODE_TEXT);
      }

      return true;
   }

   private boolean isTrash(String text) {
      for(int i = 0; i < trashWords.length; ++i) {
         if (text.equals(trashWords[i])) {
            return true;
         }
      }

      return false;
   }

   private String pptTrim(String text) {
      text = this.doReplace(text, new String(new char[]{'\r'}), " ");
      text = this.doReplace(text, new String(new char[]{'\u000b'}), " ");
      text = StrUtil.cvtToXMLString(text);
      text = text.trim();
      return text;
   }

   private boolean isParent(short recid) {
      for(int i = 0; i < PARENT_REC_ID.length; ++i) {
         if (PARENT_REC_ID[i] == recid) {
            return true;
         }
      }

      return false;
   }

   private String doReplace(String sSource, String sToReplace, String sReplaceWith) {
      int iStart = 0;
      int iReplLength = sToReplace.length();
      int iSourceLength = sSource.length();
      StringBuffer sb = new StringBuffer();

      int iPos;
      for(iPos = 0; iStart < iSourceLength && (iPos = sSource.indexOf(sToReplace, iStart)) > -1; iStart = iPos + iReplLength) {
         if (iPos > iStart) {
            sb.append(sSource.substring(iStart, iPos));
         }

         sb.append(sReplaceWith);
      }

      if (iStart < iSourceLength) {
         sb.append(sSource.substring(iStart));
      }

      return sb.toString();
   }

   public static void main(String[] args) {
      PPTParser_ALES pptParser = new PPTParser_ALES();
      File inputFile = new File(args[0]);
      File[] files = null;
      if (inputFile.isDirectory()) {
         files = inputFile.listFiles();
      } else {
         files = new File[]{inputFile};
      }

      long startTime = System.currentTimeMillis();

      for(int i = 0; i < files.length; ++i) {
         if (pptParser.ppt2xml(files[i].getAbsolutePath(), files[i] + ".xml")) {
            System.out.println("ppt => xml..........success");
         } else {
            System.out.println("ppt => xml..........fail");
         }
      }

      long endTime = System.currentTimeMillis();
      System.out.println("Running Time : " + (double)(endTime - startTime) / 1000.0D);
      System.out.println("Num of File  : " + files.length);
      System.out.println("Time / File  : " + (double)(endTime - startTime) / files.length / 1000.0D);
   }
}
