package com.fentario.docfilter.office2007.xlsx;

import com.fentario.docfilter.office2007.Thumbnail;
import com.fentario.docfilter.util.StrUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns an unpacked xlsx folder into DORM XML. alrft, objCount and thumbnails are never reset, so
 * they accumulate across calls on one instance.
 */
public class XlsxToXML{
	
	// 시트에서 추출한 이미지 위치 정보를 담고 있는 ArrayList
	private ArrayList<ImagePoint> alrft = new ArrayList<ImagePoint>();
	
	private AtomicInteger objCount = new AtomicInteger();
	
	private ConcurrentHashMap<String, Thumbnail> thumbnails = new ConcurrentHashMap<String, Thumbnail>();
	
	/**
	 * 생성된 데이터에 XML Header를 붙여 반환하는 함수 
	 * @param docFilePathName - 원본 문서 위치 정보 
	 * @return
	 */
	private String xmlHeader(String docFilePathName) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("\r\n");
		buffer.append("<DORM-DOCUMENT-BODY>");
		buffer.append("\r\n");
		buffer.append("	<DORM-EXT>");
		buffer.append("xlsx");
		buffer.append("</DORM-EXT>");
		buffer.append("\r\n");
		buffer.append("	<DORM-PATH>");

		File docFile = new File(docFilePathName);
		
		buffer.append(StrUtil.cvtToXMLString(docFile.getAbsolutePath().replace('\\', '/')).trim());
		buffer.append("</DORM-PATH>");
		buffer.append("\r\n");
		
		return buffer.toString();
	}
	/**
	 * String을 XML에 맞게 꾸며서 OutputStreamWriter으로 write 한다.
	 * @param xmlWriter
	 * @param type
	 * @param cellpoint
	 * @param sztext
	 * @throws Exception
	 */
	private void writeContentLine(OutputStreamWriter xmlWriter, String type, String cellpoint, String sztext, boolean makeGID) throws Exception {
				
		// Text is escaped first and then trimmed, so leading and trailing spaces are dropped from
		// the output.
		sztext = StrUtil.cvtToXMLString(sztext).trim();
		String dormtype = "DORM-CELL";
		if(type.equals("i")){
			dormtype = "DORM-IMAGE";
		}
		else if(type.equals("o")){
			dormtype = "DORM-OBJECT";
		}
			
		xmlWriter.write("	<"+dormtype+">");
		xmlWriter.write(cellpoint);
		xmlWriter.write(" ");
		xmlWriter.write(sztext);
		xmlWriter.write("</"+dormtype+">");
		xmlWriter.write("\r\n");
	}
	
	/**
	 * XlsxData를 XML에 맞게 꾸며서 OutputStreamWriter으로 write 한다.
	 * @param xmlWriter
	 * @param xlsxData
	 * @param cellpoint
	 * @throws IOException
	 */
	private void writeContentLine(OutputStreamWriter xmlWriter, XlsxData xlsxData, String cellpoint, boolean makeGID) throws IOException {
		String sztext = null;
		String type = null;
		
		sztext = StrUtil.cvtToXMLString(xlsxData.getText()).trim();
		type = xlsxData.getType();
		
		String dormtype = "DORM-CELL";
		
		if(type.equals("i")){
			dormtype = "DORM-IMAGE";
		}
		else if(type.equals("o")){
			dormtype = "DORM-OBJECT";
		}
		if(makeGID && xlsxData.getGID() != null){
			xmlWriter.write("	<"+dormtype+" gid=\"" + xlsxData.getGID() + "\">");
		}
		else{
			xmlWriter.write("	<"+dormtype+">");
		}
		xmlWriter.write(cellpoint);
		xmlWriter.write(" ");
		xmlWriter.write(sztext);
		xmlWriter.write("</"+dormtype+">");
		xmlWriter.write("\r\n");
		if(makeGID && xlsxData.getGID() != null ){
			// gid is 1-based: gid "3" reads alrft.get(2). A gid past the end throws, and the
			// per-sheet catch then skips the rest of that sheet.
			int index = Integer.parseInt(xlsxData.getGID())-1;
			ImagePoint ipoint = alrft.get(index);
			// setTagging(true) below makes each image point's path line appear at most once, even
			// if several cells carry the same gid.
			if(ipoint != null && ipoint.getTargetImagePath() != null && !ipoint.getTagging()){
				xmlWriter.write("	<DORM-IMAGE-PATH gid=\"" + xlsxData.getGID() + "\">");
				xmlWriter.write(cellpoint);
				xmlWriter.write(" ");
				xmlWriter.write(ipoint.getTargetImagePath());
				xmlWriter.write("</DORM-IMAGE-PATH>");
				xmlWriter.write("\r\n");
				ipoint.setTagging(true);
			}
		}
	}
	
	/**
	 * 압축 해제 위치 아래의 경로인지 확인하고 그대로 반환한다.
	 * @param outFoldername - 원본파일의 압축 해제 위치
	 * @param path - 확인할 경로
	 * @return path
	 * @throws IOException 압축 해제 위치를 벗어나는 경우
	 */
	private static String checkInsideFolder(String outFoldername, String path) throws IOException {
		// Canonical paths resolve ".." and symbolic links. Path.startsWith compares whole name
		// elements, so "/out2/x" is not inside "/out".
		File base = new File(outFoldername + "/").getCanonicalFile();
		File resolved = new File(path).getCanonicalFile();
		if (!resolved.toPath().startsWith(base.toPath())) {
			throw new IOException("Sheet path is outside of the extraction folder: " + path);
		}
		// The path is returned as given, not in canonical form.
		return path;
	}
	
	/**
	 * 처리해야할 임시 폴더와 실제 처리 대상에 대하여 파일 및 경로를 점검하고, 임시 폴더의 파일에서 parsing 모듈을 호출하고, 문서를 다시 파일에 저장한다.
	 * @param source - 원본 파일명
	 * @param target - 대상 파일명
	 * @param outFoldername - 원본파일의 압축 해제 위치
	 * @return 성공 여부에 따라서 true 또는 false를 반환한다.
	 */
	public boolean xlsxTOxml(String source, String target, String outFoldername){
		boolean result = false;
		
		File file_target = null;
		OutputStreamWriter xmlWriter = null;
		
		ArrayList<String> sharedString = null;
		
		try {
			// StringBuffer를 ArrayList<String> 변환해서 xlsx에 있는 모든 문자열 정보를 담고 있는 객체
			ParserGetSharedString pstss = new ParserGetSharedString();
			// a workbook without text cells has no sharedStrings.xml
			if(new File(outFoldername + "/xl/sharedStrings.xml").exists()) pstss.processSAX(outFoldername + "/xl/sharedStrings.xml");
			
			sharedString = pstss.getStringList();
			
			// xlsx의 시트이름과 시트와 시트를 참조하는 id를 가져오는 객체
			ParserGetSheetID psID = new ParserGetSheetID();
			psID.processSAX(outFoldername + "/xl/workbook.xml");
		
			ArrayList<String> arSheetID = psID.getSheetID();
			ArrayList<String> arSheetName = psID.getSheetName();
			
			ParserGetSheetPage pssp = new ParserGetSheetPage();
			pssp.processSAX(outFoldername + "/xl/_rels/workbook.xml.rels");
			
			HashMap<String,String> sheetPage = pssp.getSheetPage();
			
			try {
				file_target = new File(target);
				xmlWriter = new OutputStreamWriter(new FileOutputStream(file_target),"UTF8");
				// xml 헤더 추가
				xmlWriter.write(this.xmlHeader(source));
				
				// j is 0-based, but sheet numbers in the output are 1-based: the first sheet
				// writes "1,0,0,0".
				for(int j=0;j<arSheetID.size();j++){
					
					String sheetPoint = Integer.toString((j+1)) + ",0,0,0";
					String sheetName = arSheetName.get(j);
					
					this.writeContentLine(xmlWriter, "c", sheetPoint, sheetName, false);
					//1개 시트별 ps를 초기화
					try{
						// 시트에 있는 모든 데이터를 가져오기 위한 객체
						ParserFromXlsx ps = new ParserFromXlsx(sharedString);
						
						// Any failure from here on is caught per sheet. The sheet-name line is
						// already written, and later sheets still run.
						String sheetPath = checkInsideFolder(outFoldername, outFoldername +"/xl/" +sheetPage.get(arSheetID.get(j)));
						
						ps.processSAX(sheetPath, objCount, thumbnails);
						
						// 도형 관련 내용
						ps.getDrawData();
						
						// 시트에서 빼낸 데이터 -> 행|열에 따라 순서대로
						SortedMap<Integer,SortedMap<String,XlsxData>> smXlsxDataAll = ps.getSmXlsxDataAll();

						// Points are added before the rows are written, so gids of this sheet can
						// already be found in alrft.
						if(!(ps.getImagePoints() == null || ps.getImagePoints().isEmpty())){
							alrft.addAll(ps.getImagePoints());	
						}
		
						
						
						Iterator<Integer> itr = smXlsxDataAll.keySet().iterator();
						// 행
						while(itr.hasNext()){
							Integer iKey = itr.next();
							SortedMap<String,XlsxData>smXlsxRow = smXlsxDataAll.get(iKey);
							
							Iterator<String> itrRow = smXlsxRow.keySet().iterator();
							// 열
							while(itrRow.hasNext()){
								String sKey = itrRow.next();
								XlsxData xlsxData = smXlsxRow.get(sKey);
								// 컬럼이름  -> 컬럼번호로 변환
								int col = getCellPoint.getXlsxStringToNum(getCellPoint.getXlsxCol(sKey));
								// Format is sheet,column,row,objPoint. Cell C5 on the first sheet
								// gives "1,3,5," followed by objPoint.
								String xlsDatapoint = Integer.toString((j+1)) + "," + Integer.toString(col) + "," + Integer.toString(iKey) + "," + xlsxData.getObjPoint(); 
								
								this.writeContentLine(xmlWriter, xlsxData, xlsDatapoint, false);
							}
							
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();

					}
				}
				xmlWriter.write("	</DORM-DOCUMENT-BODY>");
				xmlWriter.flush();
				
				// true only means the closing tag was written. Errors inside single sheets do not
				// turn it false.
				result = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// The writer is closed on every path, including after exceptions.
			try {
				if (xmlWriter != null)
					xmlWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Same as the three-argument form, but it passes the image folder and makeImage to the sheet
	 * parser and writes gid attributes.
	 */
	public boolean xlsxTOxml(String source, String target, String outFoldername, String sz_ImgPath, boolean makeImage){
		boolean result = false;
		
		File file_target = null;
		OutputStreamWriter xmlWriter = null;
		
		ArrayList<String> sharedString = null;
		
		try {
			// StringBuffer를 ArrayList<String> 변환해서 xlsx에 있는 모든 문자열 정보를 담고 있는 객체
			ParserGetSharedString pstss = new ParserGetSharedString();
			// a workbook without text cells has no sharedStrings.xml
			if(new File(outFoldername + "/xl/sharedStrings.xml").exists()) pstss.processSAX(outFoldername + "/xl/sharedStrings.xml");
			
			sharedString = pstss.getStringList();
			
			// xlsx의 시트이름과 시트와 시트를 참조하는 id를 가져오는 객체
			ParserGetSheetID psID = new ParserGetSheetID();
			psID.processSAX(outFoldername + "/xl/workbook.xml");
		
			ArrayList<String> arSheetID = psID.getSheetID();
			ArrayList<String> arSheetName = psID.getSheetName();
			
			ParserGetSheetPage pssp = new ParserGetSheetPage();
			pssp.processSAX(outFoldername + "/xl/_rels/workbook.xml.rels");
			
			HashMap<String,String> sheetPage = pssp.getSheetPage();
			
			try {
				file_target = new File(target);
				xmlWriter = new OutputStreamWriter(new FileOutputStream(file_target),"UTF8");
				// xml 헤더 추가
				xmlWriter.write(this.xmlHeader(source));
				
				for(int j=0;j<arSheetID.size();j++){
					
					String sheetPoint = Integer.toString((j+1)) + ",0,0,0";
					String sheetName = arSheetName.get(j);
					
					this.writeContentLine(xmlWriter, "c", sheetPoint, sheetName, true);
					//1개 시트별 ps를 초기화
					try{
						// 시트에 있는 모든 데이터를 가져오기 위한 객체
						ParserFromXlsx ps = new ParserFromXlsx(sharedString);
						
						String sheetPath = checkInsideFolder(outFoldername, outFoldername +"/xl/" +sheetPage.get(arSheetID.get(j)));
						
						ps.processSAX(sheetPath, objCount, thumbnails, sz_ImgPath, makeImage);
						
						// 도형 관련 내용
						ps.getDrawData();
						
						// 시트에서 빼낸 데이터 -> 행|열에 따라 순서대로
						SortedMap<Integer,SortedMap<String,XlsxData>> smXlsxDataAll = ps.getSmXlsxDataAll();

						if(!(ps.getImagePoints() == null || ps.getImagePoints().isEmpty())){
							alrft.addAll(ps.getImagePoints());	
						}
		
						
						
						Iterator<Integer> itr = smXlsxDataAll.keySet().iterator();
						// 행
						while(itr.hasNext()){
							Integer iKey = itr.next();
							SortedMap<String,XlsxData>smXlsxRow = smXlsxDataAll.get(iKey);
							
							Iterator<String> itrRow = smXlsxRow.keySet().iterator();
							// 열
							while(itrRow.hasNext()){
								String sKey = itrRow.next();
								XlsxData xlsxData = smXlsxRow.get(sKey);
								// 컬럼이름  -> 컬럼번호로 변환
								int col = getCellPoint.getXlsxStringToNum(getCellPoint.getXlsxCol(sKey));
								String xlsDatapoint = Integer.toString((j+1)) + "," + Integer.toString(col) + "," + Integer.toString(iKey) + "," + xlsxData.getObjPoint(); 
								
								this.writeContentLine(xmlWriter, xlsxData, xlsDatapoint, true);
							}
							
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();

					}
				}
				xmlWriter.write("	</DORM-DOCUMENT-BODY>");
				xmlWriter.flush();
				
				result = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				if (xmlWriter != null)
					xmlWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Counts image points from every conversion run on this instance, not just the last one.
	 */
	public int getImageCount(){
		return alrft.size();
	}
}
