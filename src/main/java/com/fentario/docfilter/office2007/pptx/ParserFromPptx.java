/*
 * Collects a slide part's text, table cells and pictures from SAX events into a caller-owned list
 * of PptxData nodes typed by a leading character: t text, c cell, o picture caption, p image
 * placeholder, later i for nodes near a picture. Title paragraphs are moved to the front and
 * slide-number text is dropped. The caller supplies the list, thumbnail map and group counter, so
 * numbering continues across slides. processSAX only parses and loads relations; the caller then
 * runs makeObjectPoint, which groups each picture with nearby nodes and resolves it into a
 * Thumbnail from the media folder or removes it.
 */
package com.fentario.docfilter.office2007.pptx;

import com.fentario.docfilter.office2007.ImageCopy;
import com.fentario.docfilter.office2007.Thumbnail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class ParserFromPptx  extends DefaultHandler  {

	private String P_TITLE="title" ;
	private String P_BODY="body" ;
	private String P_SLD_NUM="sldNum" ;

	private String SLIDE_PARAGRP="p:sp" ;
	private String SLIDE_P_TYPE="p:ph" ;

	private String PARAGRAPH="a:p" ;
	private String TEXT="a:t" ;

	private String TABLE="a:tbl" ;
	private String TABLE_ROW="a:tr" ;
	private String Table_COLM="a:tc" ;
	
	private String IMAGE="p:pic";
	private String IMAGE_CAPT="p:cNvPr";
	private String IMAGE_ID="a:blip" ;
	
	private boolean slide_pgrp= false ; 
	
	/**
	 * Placeholder type of the current p:sp shape, taken from p:ph; all three clear when the shape
	 * ends.
	 */
	private boolean title= false ;
	private boolean body= false ;
	private boolean sldnum= false ;
	private boolean paragraph= false ;
	private boolean text= false ;
	
	private boolean table= false ;
	private boolean image= false ;
	
	private boolean makeImage = false;
	
	private StringBuffer sb = new StringBuffer();
	private ArrayList<PptxData> nodes= null ;
	
	private int IMAGE_TEXT = 2;
	
	private File imageTargetPath = null ;
	private String sourceFilePath = null ;
	
	private File relationFile = null ;
	
	private List<Element> relations = null ;
	
	/**
	 * Indices of placeholder nodes in nodes; addTitleNode shifts them when a title is inserted in
	 * front.
	 */
	private ArrayList<Integer> imgList = new ArrayList<Integer>();
	private ConcurrentHashMap<String, Thumbnail> thumbnails = null;
    /**
     * Shared counter, so thumbnail numbers keep rising from slide to slide.
     */
    private AtomicInteger gid = null;

	
	/**
	 * Loads the relations' root children; a parse or read error is printed and leaves relations as
	 * they were.
	 */
	private void loadRelation(){
		if(relationFile.exists()){
			//read xml file
			SAXBuilder builder = new SAXBuilder();  
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			try (FileInputStream in = new FileInputStream(relationFile)) {
				InputSource input = new  org.xml.sax.InputSource( in );

				Document document = builder.build( input );
				Element rootEle = document.getRootElement();  
				
				relations = rootEle.getChildren();
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}; 	   	
		}
	}
	
	private String getInnerImageFilePath(String id){
		if(relations != null && ! relations.isEmpty()){
			for (Iterator iterator = relations.iterator(); iterator.hasNext();) {
				Element re = (Element) iterator.next() ; 
				String tt = re.getAttributeValue("Id") ; 
				if(tt != null && tt.equals(id)){
					return re.getAttributeValue("Target");
				}
			}
		}
		
		return null ;
	}	
	
	

	/**
	 * Needs nodes and gid from processSAX. Windows follow the same rule as documents, but index 0
	 * is included, every placeholder in a window gets the gid, and the image is looked up by the
	 * last segment of its relation target. Example: target ../media/image3.png with source folder
	 * /x/ppt/media gives /x/ppt/media/image3.png.
	 */
	public void makeObjectPoint(){
		
		int currentIMG = 0 ;
		for(int imgindex=0 ; imgindex < imgList.size() ;imgindex++){
			currentIMG = imgList.get(imgindex);
			int start = getStartPosition(imgindex);
			int end = getEndPosition(imgindex);
			gid.getAndIncrement();
			
			for(int index=start;index <= end ;index++){
				int current = currentIMG + index ;
				if(current >= 0 && current <  nodes.size()){
					PptxData data = nodes.get(current);
					if(data.getType() == 'c'  || data.getType()=='p'){
						if(imageTargetPath != null ){
							if(data.getType()=='c'){
								
							}else{
								if(data.getType()=='p'){
									String innerImagePath = getInnerImageFilePath(data.getText());
									if(innerImagePath != null && isInsideMedia(sourceFilePath+"/"+innerImagePath.substring((innerImagePath.lastIndexOf("/")+1)))){
										//prepare image copying
										String thumbnailPath = imageTargetPath.getAbsolutePath()+"/"+imageTargetPath.getName()+"."+gid.get()+".jpg";
										String imageSource = sourceFilePath+"/"+innerImagePath.substring((innerImagePath.lastIndexOf("/")+1));
										Thumbnail thumbnail = new Thumbnail(imageSource,thumbnailPath ) ; 
										thumbnails.put(imageSource, thumbnail);
										
										if(makeImage ){
	
											ImageCopy.copyImage(thumbnail);
											//reset text 
											data.setText(thumbnailPath);
											data.setGID(gid.get());
										}else{
											data.setText(thumbnailPath);
											data.setGID(gid.get());
										}
									}
								}
								
							}
						}
					}else{
						data.setType('i');
						data.setGID(gid.get());

					}	
				}
			}
		}
		
		// Without an image folder, placeholders are removed from the highest index down so earlier
		// indices stay valid.
		if(imageTargetPath == null ){
			//remove image records 
			for(int index=imgList.size()-1;index>=0;index--){
				int i = imgList.get(index);
				nodes.remove(i);
			}
		}
	}
	
	/**
	 * Accepts a path only if its canonical form lies under the media folder; the trailing
	 * separator keeps a folder such as media2 out, and resolution errors count as outside.
	 */
	private boolean isInsideMedia(String path){
		try {
			String basePath = new File(String.valueOf(sourceFilePath)).getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Same as for documents: 3 before for the first image or after more than three nodes, 2 after
	 * exactly three, else back to the previous image.
	 */
	private int getStartPosition(int index){
		int start = 0;
		int pre = -1 ;
		
		int cur = imgList.get(index) ;
		if(index > 0 ){
			pre = imgList.get(index-1);
		}

		if(pre < 0 ){
			start = -1 * (IMAGE_TEXT)-1 ;
		}else if((cur - pre -1)  > IMAGE_TEXT+1 ){
			start = -1 * (IMAGE_TEXT)-1 ;
		}else if((cur - pre -1)  == IMAGE_TEXT+1 ){
			start = -1 * IMAGE_TEXT ;
		}else{
			start = pre - cur ;
		}

		return start ;
	}

	/**
	 * 2 forward for the last image or when the next is more than 2 away, 1 when exactly 2, else up
	 * to just before the next; images at 3 and 4 give 0.
	 */
	private int getEndPosition(int index){ 
		int end = 0 ;
		
		int cur = imgList.get(index);
		int next = -1 ;
		if(index < imgList.size()-1){
			next = imgList.get(index+1);
		}
		
		if(next < 0 ){
			end = IMAGE_TEXT ;
		}else if((next - cur ) > IMAGE_TEXT){
			end = IMAGE_TEXT;
		}else if(next - cur == IMAGE_TEXT){
			end = IMAGE_TEXT/2;
		}else{
			end = next -cur -1; 
		}
		return end ;
	}
	
	
	/**
	 * The string must be non-empty, as charAt(0) is read unchecked.
	 */
	private void addNode(String data){
		char type = data.charAt(0);
		String txt = data.substring(1);
		
		PptxData node = new PptxData(type,txt) ; 
		nodes.add(node);
	}
	
	/**
	 * Inserting at index 0 puts the last of several title paragraphs first.
	 */
	private void addTitleNode(String data){
		char type = data.charAt(0);
		String txt = data.substring(1);
		
		PptxData node = new PptxData(type,txt) ; 
		nodes.add(0,node);
		//recorded image positions move down by the inserted title
		for(int index=0;index<imgList.size();index++) imgList.set(index, imgList.get(index)+1);
	}
	
	@Override
	public void startElement( String namespace, String localName,String qname ,Attributes atts){
		
		if(qname.equals(this.SLIDE_PARAGRP)){
			slide_pgrp= true ;
		}else if(qname.equals(this.SLIDE_P_TYPE)){
			String type = atts.getValue("type") ; 
			if(type != null ){
				if(type.equals(this.P_TITLE)){
					title=true ;
				}else if(type.equals(this.P_BODY)){
					body=true ;
				}else if(type.equals(this.P_SLD_NUM)){
					sldnum=true ;
				}	
			}
		}else if(qname.equals(this.PARAGRAPH)){
			paragraph=true ;
			// Outside tables and pictures a paragraph opens an empty buffer as text.
			if(!table && ! image )
				if(sb.length() == 0){
					sb.append("t");
				}
		}else if(qname.equals(this.TABLE)){
			table=true ;
		}else if(qname.equals(this.TABLE_ROW)){
			//do nothing ; 
		}else if(qname.equals(this.Table_COLM)){
			// Cell text collects across all its paragraphs until the cell closes.
			sb.append("c");
		}else if(qname.equals(this.IMAGE)){
			image=true ;
		}else if(qname.equals(this.IMAGE_CAPT)){
			if(image){
				sb.append("o");
				for(int index=1;index< atts.getLength() ;index++ ){
					if(atts.getValue(index) != null ) {
						sb.append(atts.getValue(index)+" ") ; 
					}else{
						break ;
					}
				}
				//delete end of space
				sb.delete(sb.length()-1, sb.length());
				
				addNode(sb.toString());
				sb.delete(0,sb.length());
			}
		}else if(qname.equals(this.IMAGE_ID)){
			if(image){
				// Recorded before addNode so it is the placeholder's own index; its text is the
				// first attribute's value, taken by position.
				imgList.add(nodes.size());
				
				sb.append("p"+atts.getValue(0));
				addNode(sb.toString());
				sb.delete(0,sb.length());
			}
		}else if(qname.equals(this.TEXT)){
			text=true ;
		}
					
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException{
		if(text && ch != null){
			sb.append(ch,start,length);			
		}
	}
	
	@Override
	public void endElement(String namespace,String localName,String qname){
		if(qname.equals(this.SLIDE_PARAGRP)){
			slide_pgrp=false ;
			
			title = false ;
			body = false ;
			sldnum = false ;
		}else if(qname.equals(this.PARAGRAPH)){
			paragraph=false ;
			
			// Outside tables each paragraph ends as one node and the buffer is emptied; inside a
			// table text keeps building for the cell.
			if(!table ){
				if(! sldnum) {
					if(title){
						addTitleNode(sb.toString());
					}else{
						addNode(sb.toString());
					}
				}
			} 
			
			if(!table){
				if(sb.length() > 0){
					sb.delete(0, sb.length());
				}
			}
			
		}else if(qname.equals(this.TABLE)){
			table=false ;
		}else if(qname.equals(this.TABLE_ROW)){
			//do nothing ; 
		}else if(qname.equals(this.Table_COLM)){
			if(table){
				addNode(sb.toString());
				
				sb.delete(0, sb.length());
			}
		}else if(qname.equals(this.IMAGE)){
			image=false ;
		}else if(qname.equals(this.IMAGE_ID)){
			//do nothing ; 
		}else if(qname.equals(this.TEXT)){
			text=false ;
		}
		
	}
	
	
	/**
	 * No image folder is set, so a later makeObjectPoint removes the placeholders unless an
	 * earlier call on this instance set one.
	 */
	public void processSAX(String fileName,ArrayList<PptxData> nodes,
            ConcurrentHashMap<String, Thumbnail> thumbnails,
            AtomicInteger gid
			) throws Exception{
		this.nodes = nodes ;
		this.thumbnails= thumbnails;
		this.gid = gid ;
		
		File file = new File(fileName);
		sourceFilePath = file.getParent();
		
		InputSource input = new InputSource(new java.io.FileInputStream(file));
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		SAXParser sp = spf.newSAXParser();
		ParserAdapter pa = new ParserAdapter(sp.getParser());
	    pa.setContentHandler (this);
	    try { pa.parse(input); } finally { input.getByteStream().close(); }
	}
	
	/**
	 * After parsing, empties the shared thumbnail map, dropping earlier slides' entries, creates
	 * the image folder if missing, loads relations and points sourceFilePath at media. Example:
	 * /x/ppt/slides/slide2.xml reads /x/ppt/slides/_rels/slide2.xml.rels and images from
	 * /x/ppt/media.
	 */
	public void processSAX(String fileName,ArrayList<PptxData> nodes,
			String imgPath,
            ConcurrentHashMap<String, Thumbnail> thumbnails,
            AtomicInteger gid, boolean makeImage
			) throws Exception{
		this.nodes = nodes ;
		
		this.thumbnails= thumbnails;
		this.gid = gid;
		this.makeImage = makeImage; 
		
		File file = new File(fileName);
		sourceFilePath = file.getParent();
		
		InputSource input = new InputSource(new java.io.FileInputStream(file));
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		SAXParser sp = spf.newSAXParser();
		ParserAdapter pa = new ParserAdapter(sp.getParser());
	    pa.setContentHandler (this);
	    try { pa.parse(input); } finally { input.getByteStream().close(); }
	    
	    thumbnails.clear();
	    
	    imageTargetPath = new File(imgPath);
	    relationFile = new File(file.getCanonicalPath().replace(file.getName(), "/_rels/"+file.getName()+".rels"));
	    if( ! imageTargetPath.exists() ){
			imageTargetPath.mkdirs();
		}
		//read relations to make lookups easy
		loadRelation();
		
		//media location change
		sourceFilePath = sourceFilePath.replaceAll("slides", "media"); 
	}
	
}
