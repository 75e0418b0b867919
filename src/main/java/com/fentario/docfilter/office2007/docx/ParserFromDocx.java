/*
 * Turns the SAX events of a Word document.xml part into an ordered list of DocxData nodes, each a
 * seven-character type tag followed by text. startElement, characters and endElement fill a shared
 * buffer and flush it into nodes at paragraph, cell, drawing-name and image-reference boundaries,
 * while imgList records where each image placeholder landed. After parsing, processSAX calls
 * makeObjectPoint, which numbers each image as a group, marks nearby nodes as image-related, and
 * either resolves the image into a Thumbnail or removes the placeholder. Only imgList is cleared
 * per call, so nodes, counters and thumbnails accumulate on one instance.
 */
package com.fentario.docfilter.office2007.docx;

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

public class ParserFromDocx extends DefaultHandler {
	
	private String PARAGRAPH = "w:p";
	private String TEXT = "w:t";

	private String DRAWING = "w:drawing";
	private String DRAWING_NAME = "wp:docPr";
	private String IMAGE_RE_ID = "a:blip";
	private String SHAPE = "v:shape";
	private String TEXT_BOX = "v:textbox";
	
	private String TABLE = "w:tbl";
	private String TABLE_ROW = "w:tr";
	private String TABLE_COLM = "w:tc";

	private boolean paragraph = false;
	private boolean text = false;
	private boolean drawing = false;
	private boolean image = false;
	private boolean shape = false;
	private boolean textbox = false;
	private boolean table = false;

	private boolean makeImage = false ; 
	
	private ArrayList<DocxData> nodes =new ArrayList<DocxData>();
	/**
	 * Indices in nodes of the image-placeholder nodes, taken as nodes.size() just before each is
	 * added.
	 */
	private ArrayList<Integer> imgList = new ArrayList<Integer>();
	/**
	 * Paragraph nesting depth: 1 inside a top-level w:p, 2 inside a nested one; the buffer is only
	 * flushed when depth 1 closes.
	 */
	private AtomicInteger pcount = new AtomicInteger(0);
	private AtomicInteger ocount = new AtomicInteger(0);
	/**
	 * Image group number, raised once per imgList entry and written into nodes and thumbnail
	 * names.
	 */
	private AtomicInteger gid = new AtomicInteger(0);
	
	/**
	 * Pending node text; its first seven characters are the type tag that addNode splits off.
	 */
	private StringBuffer sb = new StringBuffer();

	private int IMAGE_TEXT = 2;

	private String sourceFilePath = null ;
	private File relationFile = null ;

	private List<Element> relations = null ;

	private File imageTargetPath = null ;	
	private ConcurrentHashMap<String, Thumbnail> thumbnails =  new ConcurrentHashMap<String, Thumbnail>();

	
	/**
	 * relationFile must already be set by processSAX. A parse or read error is printed and leaves
	 * relations unchanged, so later lookups find nothing.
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
	 * Input shorter than seven characters is dropped. The first setPoint is overwritten: text and
	 * cell nodes get 0, all others the next ocount value, so objects and images are numbered 1, 2,
	 * 3 in order.
	 */
	private void addNode(String data){
		DocxData node = new DocxData() ;	
		if(data.length() >= 7){
			node.setData(data.substring(0, 7), data.substring(7) );
			node.setPoint(nodes.size());
			if(node.getType().equals(DocxData.CELL) || node.getType().equals(DocxData.TEXT)){
				node.setPoint(0);
			}else{
				node.setPoint(ocount.incrementAndGet());
			}
			nodes.add(node);
		}
	}
	
	/**
	 * For each image, visits offsets start..end around its index under a new gid. Text and object
	 * nodes there become IMG with that gid. With a target folder, cells are skipped and
	 * placeholders resolved to package files, registered as Thumbnails and rewritten to hold the
	 * thumbnail path; without one, placeholders are removed at the end. Example: imgList [4] gives
	 * start -3 and end 2, so nodes 1 to 6 are visited.
	 */
	private void makeObjectPoint(){
		
		int currentIMG = 0 ;
		for(int imgindex=0 ; imgindex < imgList.size() ;imgindex++){
			currentIMG = imgList.get(imgindex);
			int start = getStartPosition(imgindex);
			int end = getEndPosition(imgindex);
			gid.incrementAndGet();

			for(int index=start;index <= end ;index++){
				int current = currentIMG + index ;
				if(current > 0 && current <  nodes.size()){
					DocxData data = nodes.get(current);
					if(data.getType().equals(DocxData.CELL) || data.getType().equals(DocxData.IMGPH) ){
						if(imageTargetPath != null ){
							if(data.getType().equals(DocxData.CELL)){
								continue ;
							}
							if(data.getType().equals(DocxData.IMGPH)){
								String innerImagePath = getInnerImageFilePath(data.getText());
								if(innerImagePath != null && isInsidePackage(sourceFilePath+"/"+innerImagePath)){
									//prepare image copying
									String thumbnailPath = imageTargetPath.getAbsolutePath()+"/"+imageTargetPath.getName()
											+"."
											+ gid.get()+".jpg" ; 
									String imageSource = sourceFilePath+"/"+innerImagePath ;
									Thumbnail thumbnail = new Thumbnail(imageSource,thumbnailPath ) ; 
									thumbnails.put(imageSource, thumbnail);
									
									if(makeImage ){
										ImageCopy.copyImage(thumbnail);
										//reset text 
										data.setData(DocxData.IMGPH, thumbnailPath);
										if(current ==currentIMG ){ data.setGID(gid.get()); }
									}else{
										data.setData(DocxData.IMGPH, thumbnailPath);
										if(current ==currentIMG ){ data.setGID(gid.get()); }
									}
								}
							}
						}
					}else{
						data.setType(DocxData.IMG);
						data.setGID(gid.get());

					}	
				}
			}
		}
		
		// Removing from the highest index down keeps lower indices pointing at the same nodes.
		if(imageTargetPath == null ){
			//remove image records 
			for(int index=imgList.size()-1;index>=0;index--){
				int i = imgList.get(index);
				nodes.remove(i);
			}
		}
	}
	
	/**
	 * Treats the parent of the parsed part's folder as the package root and accepts a path only if
	 * its canonical form lies under it; the appended separator stops a sibling folder with a
	 * longer name from matching, and an IOException counts as outside.
	 */
	private boolean isInsidePackage(String path){
		File partFolder = new File(String.valueOf(sourceFilePath)).getAbsoluteFile();
		File packageRoot = partFolder.getParentFile() != null ? partFolder.getParentFile() : partFolder;
		try {
			String basePath = packageRoot.getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Offset of the window's first node. With no previous image, or more than three nodes between,
	 * it starts 3 before; with exactly three, 2 before; otherwise it reaches back to the previous
	 * image. Example: previous 8, current 10 gives -2.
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
	 * Offset of the window's last node: 2 for the last image or a next image more than 2 away, 1
	 * when exactly 2 away, else next - cur - 1, stopping before it. Example: current 5, next 6
	 * gives 0.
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
	
	
	public ArrayList<DocxData> getDocData(){
		return nodes ;		
	}
	
	@Override
	public void startElement( String namespace, String localName,String qname ,Attributes atts){
		
		if(qname.equals(this.PARAGRAPH)){
			paragraph = true;
			pcount.getAndIncrement();
			
			// Only a top-level paragraph outside tables, drawings and text boxes opens the buffer
			// with the text tag.
			if(!table && !drawing && ! textbox){
				if(pcount.get() == 1  ){
					sb.append(DocxData.TEXT);
				}
			}
			
		}else if(qname.equals(this.TEXT)){
			text = true ;
			if(paragraph && ! table ){
				//make sure the buffer starts with the text type
				if(sb.length() >= 7 ){
					String type = sb.substring(0,7) ;
					if(type.equals(DocxData.TEXT)){
						//do nothing
					}else{
						sb.insert(0, DocxData.TEXT);
					}
				}else{
					sb.append(DocxData.TEXT);
				}
			}
		}else if(qname.equals(this.DRAWING)){
			drawing = true;
			sb.replace(0, sb.length(), DocxData.OBJ);	
		}else if(qname.equals(this.DRAWING_NAME)){
			
			// Only when the buffer is exactly "o" are attribute values from the second on
			// appended, space-separated up to the first null, and the last character cut; the node
			// is flushed either way.
			if(sb.toString().equals("o")){
				for(int index=1;index< atts.getLength() ;index++ ){
					if(atts.getValue(index) != null ){
						sb.append(atts.getValue(index)+" ") ; 
					}else{
						break ;
					}
				}
				sb.delete(sb.length() -1 , sb.length() );

			}
			addNode(sb.toString());
			sb.delete(0,sb.length());
		}else if(this.IMAGE_RE_ID.equals(qname)){
			// Taken before addNode so it points at the placeholder itself, whose text is the
			// r:embed relation id.
			imgList.add(nodes.size());

			sb.append(DocxData.IMGPH+atts.getValue("r:embed"));
			addNode(sb.toString());
			sb.delete(0,sb.length());
			image = true;
		}else if(qname.equals(this.SHAPE)){
			sb.replace(0, sb.length(), DocxData.OBJ);
			shape = true;
		}else if(qname.equals(this.TEXT_BOX)){
			textbox = true;
		}else if(qname.equals(this.TABLE)){
			
			table = true;
		}else if(qname.equals(this.TABLE_ROW)){
			//do nothing
		}else if(qname.equals(this.TABLE_COLM)){
			// A buffer longer than seven characters starting with a known tag is retagged as a
			// cell; an empty one starts as a cell; one of one to seven characters is left alone.
			if(sb.length() > 7){
				String type = sb.substring(0,7) ;
				if(type.equals(DocxData.TEXT) || type.equals(DocxData.IMG) || type.equals(DocxData.OBJ) || type.equals(DocxData.IMGPH) ){
					sb.replace(0, 7, DocxData.CELL);
				}
			}else if(sb.length()==0){
				sb.append(DocxData.CELL);
			}
		}
			
	}
		
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException{
		if(text && ch != null){
			sb.append(ch, start, length);			
		}
	}
	
	@Override
	public void endElement(String namespace,String localName,String qname){
		// A nested paragraph's end only lowers depth to 1; a top-level one outside tables, text
		// boxes, shapes and image references flushes the buffer as one node.
		if(qname.equals(this.PARAGRAPH)){
			if(paragraph)
				if(pcount.get() == 2 ){
					pcount.getAndDecrement();
				}else if( ! table  && ! textbox && ! shape && ! image && paragraph){
					if(pcount.get() == 1 ){
						pcount.getAndDecrement();
						
					if(sb.length() > 0 ){
						addNode(sb.toString());
						sb.delete(0, sb.length());
					}

						paragraph = false ;
					}
				}
		}else if(qname.equals(this.TEXT)){
			text = false ; 
		}else if(this.DRAWING.equals(qname)){
			drawing = false;
		}else if(this.DRAWING_NAME.equals(qname)){
			//do nothing
		}else if(this.IMAGE_RE_ID.equals(qname)){
			image = false;
		}else if(this.SHAPE.equals(qname)){
			shape = false;
		}else if(this.TEXT_BOX.equals(qname)){
			textbox = false;
		}else if(this.TABLE.equals(qname)){

			//reset paragraph count 
			pcount.set(0);

			table = false;
		}else if(this.TABLE_ROW.equals(qname)){
			//do nothing
		}else if(this.TABLE_COLM.equals(qname)){
			if(sb.length() > 0){
				addNode(sb.toString());
				sb.delete(0, sb.length());
			}
		}
	}
	 	 
	/**
	 * The stream is closed even if parsing fails; unless an earlier call set imageTargetPath,
	 * makeObjectPoint removes the image placeholders.
	 */
	public void processSAX(String fileName) throws Exception{
		//clear image list 
		imgList.clear();
		
		File file = new File(fileName);
		sourceFilePath = file.getParent();
		
		InputSource input = new InputSource(new FileInputStream(file));
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		SAXParser sp = spf.newSAXParser();
		ParserAdapter pa = new ParserAdapter(sp.getParser());
	    pa.setContentHandler (this);
	    try { pa.parse(input); } finally { input.getByteStream().close(); }
	    
	    makeObjectPoint();
	}
	
	
	/**
	 * For a part named document.xml it also loads the sibling _rels file and sets the thumbnail
	 * folder, creating it only if the relations file exists, so placeholders become thumbnails;
	 * makeImage decides whether ImageCopy writes them.
	 */
	public void processSAX(String fileName,String imgPath,boolean makeImage) throws Exception{
		//clear image list 
		imgList.clear();
		
		File file = new File(fileName);
		sourceFilePath = file.getParent();
		
		this.makeImage = makeImage; 
		
		InputSource input = new InputSource(new FileInputStream(file));
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		SAXParser sp = spf.newSAXParser();
		ParserAdapter pa = new ParserAdapter(sp.getParser());
	    pa.setContentHandler (this);
	    try { pa.parse(input); } finally { input.getByteStream().close(); }
	    
	    if(file.getName().equals("document.xml")){
	    	//make relation , target file path 
	    	relationFile =  new File(file.getCanonicalPath()
	    			.replace("document.xml", "/_rels/document.xml.rels"));
			imageTargetPath = new File(imgPath);
			if( relationFile.exists() && !imageTargetPath.exists() ){
				imageTargetPath.mkdirs();
			}
			loadRelation();
	    }

	    makeObjectPoint();
	}
	
	
	public int getImageCount(){
		return thumbnails.size() ;
	}
	
}
