/*
 * Holds process-wide filter settings as public static fields that any class can read or change
 * directly, alongside a lazily created singleton that is itself an initially empty Properties
 * table. Each FILTER_ field starts as the DEFAULT filter name, and DEHENKEN is a second name they
 * can be switched to. ExternExt maps a key to an ExternalFilter; being a Hashtable, its single
 * puts and gets are synchronized.
 */
package com.fentario.docfilter;

import com.fentario.docfilter.External.ExternalFilter;

import java.util.Hashtable;
import java.util.Properties;

public class FilterProperties extends Properties
{
  final static long serialVersionUID = 0L;
  
  public static boolean  DEBUG_CONSOLE = false; 
  public static String   TEMP_DIR = null;
  public static String   PARSER_ERROR_DIR = null;
  
  public static int PARSER_ERROR_MODE = 0;
  /**
   * Both page and paragraph limits start at -1.
   */
  public static int PDF_LAST_PAGE =-1;
  public static int DOC_LAST_PARAGRAPH =-1;
  public static boolean bexcelSkipCell = false;
  
  public static int excelMaxSheetFileSize = Integer.MAX_VALUE; // 2G까지 지원한다.
  public static int excelMaxRecordSize = Integer.MAX_VALUE; // 2G까지 지원한다.
  /**
   * 10*3*1024*1024 = 31,457,280 bytes, i.e. 30 MiB.
   */
  public static int excelMaxFileSize = 10*3*1024*1024;
  
/* FILTER용 globla 변수 */
  public static String DEFAULTFLITER = "DEFAULT";
  public static String DEHENKENFILTER = "DEHENKEN";
  public static String FILTER_PDF = DEFAULTFLITER;
  public static String FILTER_HWP = DEFAULTFLITER;
  public static String FILTER_RTF = DEFAULTFLITER;
  public static String FILTER_TXT = DEFAULTFLITER;
  public static String FILTER_XML = DEFAULTFLITER;
  public static String FILTER_MHT = DEFAULTFLITER;
  public static String FILTER_DOC = DEFAULTFLITER;
  public static String FILTER_XLS = DEFAULTFLITER;
  public static String FILTER_PPT = DEFAULTFLITER;
  public static String FILTER_HTML = DEFAULTFLITER;
  public static String FILTER_JTD = DEFAULTFLITER;
  public static String FILTER_EML = DEFAULTFLITER;
  
  /* RMI Server 정보 */
  public static String SERVER_IP;
  public static String SERVER_PORT;

  /* EXTERN 변수 */
  public static Hashtable<String, ExternalFilter>ExternExt = new Hashtable<String, ExternalFilter>();
  
  
  private static FilterProperties instance  = null;

  private FilterProperties()
  {  
    return;
  }
  
  /**
   * Synchronized so that concurrent first calls create only one instance; with the constructor
   * private, this is the only way to obtain one.
   */
  public static synchronized FilterProperties getInstance()
  {
    if ( instance == null){
      instance = new FilterProperties();
    }
    return instance;
  }

}
