/*
 * Collects extracted slide text in memory and writes it as one UTF-8 XML file only when close is
 * called. writeText appends a DORM-TEXT element to volBuffer or perBuffer, depending on the mode
 * last given to setTextMode, and resetText empties volBuffer alone. close writes the header, then
 * volBuffer, then perBuffer, then the closing root tag, so all text-mode lines precede all
 * object-mode lines.
 */
package com.fentario.docfilter.ppt_old;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class PPTXMLMaker {
   private File srcFile;
   private File xmlFile;
   private OutputStreamWriter xmlWriter;
   private StringBuffer perBuffer = new StringBuffer();
   private StringBuffer volBuffer = new StringBuffer();
   public static final int MODE_OBJECT = 100;
   public static final int MODE_TEXT = 200;
   /**
    * Starts in text mode, so text goes to volBuffer until setTextMode switches to MODE_OBJECT.
    */
   private int textMode = MODE_TEXT;

   public PPTXMLMaker(File srcFile, File xmlFile) {
      this.srcFile = srcFile;
      this.xmlFile = xmlFile;
   }

   public PPTXMLMaker(File srcFile, String xmlFile) {
      this(srcFile, new File(xmlFile));
   }

   public PPTXMLMaker(String srcFile, String xmlFile) {
      this(new File(srcFile), new File(xmlFile));
   }

   /**
    * A non-empty pos prefixes the cell with pos in text mode, but with the literal "0" in object
    * mode; an empty pos adds no prefix.
    */
   public void writeText(String cell, String pos) {
      if (this.textMode == MODE_TEXT) {
         this.writeVolBuffer("\t<DORM-TEXT>");
         if (!pos.equals("")) {
            this.writeVolBuffer(pos);
            this.writeVolBuffer(" ");
         }

         this.writeVolBuffer(cell);
         this.writeVolBuffer("</DORM-TEXT>");
         this.writeVolBuffer("\r\n");
      } else {
         this.writePerBuffer("\t<DORM-TEXT>");
         if (!pos.equals("")) {
            this.writePerBuffer("0");
            this.writePerBuffer(" ");
         }

         this.writePerBuffer(cell);
         this.writePerBuffer("</DORM-TEXT>");
         this.writePerBuffer("\r\n");
      }

   }

   public void setTextMode(int textMode) {
      this.textMode = textMode;
   }

   /**
    * perBuffer is not cleared here, so object-mode text survives every reset.
    */
   public void resetText() {
      this.volBuffer = new StringBuffer();
   }

   private void writePerBuffer(String text) {
      this.perBuffer.append(text);
   }

   private void writeVolBuffer(String text) {
      this.volBuffer.append(text);
   }

   private String xmlHeader() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      buffer.append("\r\n");
      buffer.append("<DORM-DOCUMENT-BODY>");
      buffer.append("\r\n");
      buffer.append("\t<DORM-EXT>");
      buffer.append("ppt");
      buffer.append("</DORM-EXT>");
      buffer.append("\r\n");
      buffer.append("\t<DORM-PATH>");
      // Backslashes become forward slashes, e.g. C:\a\b.ppt is written as C:/a/b.ppt.
      buffer.append(this.srcFile.getAbsolutePath().replace('\\', '/'));
      buffer.append("</DORM-PATH>");
      buffer.append("\r\n");
      return buffer.toString();
   }

   /**
    * The output file is opened only here, and the finally block closes the writer if a write
    * throws.
    */
   public void close() throws Exception {
      try {
         this.xmlWriter = new OutputStreamWriter(new FileOutputStream(this.xmlFile), "UTF8");
         this.xmlWriter.write(this.xmlHeader());
         this.xmlWriter.write(this.volBuffer.toString());
         this.xmlWriter.write(this.perBuffer.toString());
         this.xmlWriter.write("</DORM-DOCUMENT-BODY>");
         this.xmlWriter.flush();
         this.xmlWriter.close();
      } finally {
         if (this.xmlWriter != null) this.xmlWriter.close();
      }

   }

   public static void main(String[] args) throws Exception {
   }
}
