/*
 * Extracts a title and body text from an HTML page. Bytes are decoded with the encoding
 * HtmlEncodingFinder detects, cleaned with regexes, parsed with htmlparser, and the first body tag
 * is walked. Each text node gets a signature from the tables enclosing it, and texts are grouped
 * by signature in a sorted map. The group sharing the signature of the single longest text becomes
 * the result: its texts joined as BODY, and its first long-enough text as TITLE. Per-call state is
 * held in instance fields that the String overload resets. Debug output goes through static fields
 * that main sets up.
 */
package com.fentario.htmlfilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.BodyTag;
import org.htmlparser.tags.StyleTag;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * HTML 파일을 파싱하여 title과 본문을 추출한다.
 */
public class HtmlArticleExtractor {

    /**
     * Keys of the map returned by analyzeContent.
     */
    public static final String TITLE = "title";
    public static final String BODY = "body";
    /**
     * Minimum length a text needs, counted after whitespace compression, to be chosen as the
     * title.
     */
    public static final int DEFAULT_TITLE_LENGTH_THRESHOLD = 15;
    
    /** character entity regex. start **/
    private static final Pattern regex_nbsp = Pattern.compile("&nbsp;");
    private static final Pattern regex_amp = Pattern.compile("&amp;");
    private static final Pattern regex_lt = Pattern.compile("&lt;");
    private static final Pattern regex_gt = Pattern.compile("&gt;");
    private static final Pattern regex_apos = Pattern.compile("&apos;");
    private static final Pattern regex_quot = Pattern.compile("&quot;");
    /**
     * Matches only decimal numeric references such as &#39;, which are deleted rather than
     * decoded.
     */
    private static final Pattern regex_ce = Pattern.compile("&#[0-9]+?;");    
    /** character entity regex. end **/

    /** white spaces regex. start **/
    private static final Pattern regex_tab = Pattern.compile("\\t");  
    /**
     * Two newlines, optionally separated by spaces, plus any newlines right after them, collapse
     * to one, so "a\n  \nb" becomes "a\nb".
     */
    private static final Pattern regex_multinewline = Pattern.compile("\n *\n *\n*");
    /**
     * Two spaces followed by any number of further spaces, so runs of two or more become one space
     * while single spaces stay.
     */
    private static final Pattern regex_multispace = Pattern.compile("   *");
    
    /**
     * Debug run on a fixed sample file; the output directory must be set before debugInit opens
     * the writer there.
     */
    public static void main(String[] args){
        try {
            File dir = new File("D:\\Products\\IN2_WC_1_7\\test_data\\html");
            String filename ="01_연합뉴스_기사.html";
            boolean prompt = false;

            debug = true;
        	debugSetOutputDirectory(dir);
        	debugInit();
 
            String filepath = new File(dir, filename).getCanonicalPath();    
            
        	File file = new File(filepath);

            HtmlArticleExtractor autoExtractor = new HtmlArticleExtractor();        
            Map contentMap=null;

            long start = System.currentTimeMillis();
            try {
                contentMap = autoExtractor.analyzeContent(file);
            } catch (StackOverflowError soe){
                System.err.println("stack overflow during filtering");
                soe.printStackTrace(System.err);
            }
            long end = System.currentTimeMillis();
            double secs = ((double) (end - start)) / 1000.0;
            debugOutputWriter.println("Time elapsed(secs): " + secs + "\n");
            
            debugOutputWriter.println("Analyzed title: " + contentMap.get(HtmlArticleExtractor.TITLE) + "\n");
            debugOutputWriter.println("Analyzed content: " + contentMap.get(HtmlArticleExtractor.BODY) + "\n");
            
            debugOutputWriter.close();        
		} catch (Exception e) {
			e.printStackTrace(System.err);
        }
	}

    
    /**
     * Creates the UTF-8 debug writer only when debug is on; every debug print in the analysis
     * needs this to have run first.
     */
    private static void debugInit(){
        try {
            if (HtmlArticleExtractor.debug){
                HtmlArticleExtractor.debugOutputWriter = new PrintWriter(
                        new OutputStreamWriter(
                                new FileOutputStream(HtmlArticleExtractor.debugOutputFile),
                                Charset.forName("UTF-8")));
            }
        } catch (FileNotFoundException fnfe){
            if (HtmlArticleExtractor.debug){
                fnfe.printStackTrace(System.err);
            }
        }
        
    }
    
    /**
     * Keeps the current debug file name but moves it into the given directory, so with the
     * defaults it becomes debug_htmlfilter.txt inside it.
     */
    private static void debugSetOutputDirectory(File directory){
        HtmlArticleExtractor.debugOutputDirectory = directory;
        HtmlArticleExtractor.debugOutputFile = new File(HtmlArticleExtractor.debugOutputDirectory, HtmlArticleExtractor.debugOutputFile.getName());
    }
    
    /** debug attributes **/
    private static boolean debug = false;

    private static File debugOutputDirectory = new File("test_data");
    private static File debugOutputFile = new File(debugOutputDirectory, "debug_htmlfilter.txt");
    private static PrintWriter debugOutputWriter = null;
    
    /**
     * HTML 파일로부터 제목(Title)과 본문(Text)을 추출한다.
     */
    public Map analyzeContent(File html) throws IOException {
    	
    	// alerts if the file is too big
    	if (html.length() > Integer.MAX_VALUE){
    		throw new RuntimeException("file size too big");
    	}
    	
    	// reads the file into a byte array
    	byte [] buffer = new byte[(int)html.length()];
    	// A single read call must fill the whole buffer; the check below throws otherwise.
    	InputStream is = new BufferedInputStream(new FileInputStream(html));
    	int read = is.read(buffer);
    	if (read != (int)html.length()){
    		throw new RuntimeException("file length and bytes read are different");
    	}
    	is.close(); 
    	
    	// parses as string content
        return analyzeContent(buffer);
    }

    /**
     * When the finder yields null or an empty name, EUC-KR is used; a name the JVM can't decode
     * surfaces as a RuntimeException.
     */
    public Map analyzeContent(byte [] html){
    	
    	// converts byte array to html string content based on encoding
        try {
        	
            // finds encoding value
        	HtmlEncodingFinder encodingFinder = new HtmlEncodingFinder();
            String encoding = encodingFinder.findEncoding(html);

            if (encoding == null || encoding.equals("")){
                encoding = "EUC-KR";
            }

            // creates string content
        	String buffer = new String(html, encoding);
        	
        	return analyzeContent(buffer);

        } catch (UnsupportedEncodingException uee){
            throw new RuntimeException(uee);
        }
    }

    /**
     * Returns an empty map when no body tag is found or it has no children.
     */
    public Map analyzeContent(String html){
    	
    	// makes DOM-like tree structure
    	Node rootNode = makeTreeStructure(html);
    	if (rootNode == null || rootNode.getChildren() == null){
    		return new HashMap();
    	}

        // analyzes the tree structure of the HTML source
    	SortedMap sortedMap = new TreeMap();
    	ArrayList tableSignaturePart = new ArrayList();
    	// These fields carry state across the recursive walk, so they are reset per call and
    	// overlapping calls on one instance would mix results.
    	verticalTableTagIndex = 0;
    	longestTextLengthSoFar = -1;
    	longestTextTableSignature = null;
        // Direct children of body start at depth 0, so text outside any table gets the empty
        // signature "".
        analyzeTreeStructure(rootNode.getChildren(), 0, tableSignaturePart, sortedMap);

        if (debug){
            debugOutputWriter.println("****************************************");
            debugOutputWriter.println("	Tree Structure Analysis\n\n");
            debugOutputWriter.println("Longest text length: " + longestTextLengthSoFar);
            debugOutputWriter.println("Longest text table signature: " + longestTextTableSignature);
            debugOutputWriter.println();
            
            Set set = sortedMap.entrySet();
            Iterator iterator = set.iterator();

            while(iterator.hasNext()) {
                debugOutputWriter.println(iterator.next());
            }
            debugOutputWriter.println("\n\n");
        }

        // builds the result map including analyzed title and content
        Map map = new HashMap();
        // longestTextTableSignature stays null when no non-empty text was seen, which gives an
        // empty map.
        List list = longestTextTableSignature == null ? null : (List) sortedMap.get(longestTextTableSignature);
        if (list == null || list.isEmpty()){
        	return map;
        }
        String title = null;
        String content = null;
        
        boolean titleFound = false;
        StringBuffer contentBuffer = new StringBuffer();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()){

            // finds title
            String text = (String) iterator.next();
            // The title is the first text, in document order, with at least titleLengthThreshold
            // characters. With 15, "Breaking news" (13 characters) is skipped and a 20-character
            // headline after it is taken. If none qualifies, TITLE maps to null while BODY still
            // holds all texts.
            if (!titleFound && text.length() >= titleLengthThreshold){
                title = text;
                titleFound = true;
            }

            // constructs content
            contentBuffer.append(text + "\n");
        }
        content = contentBuffer.toString();
        
        map.put(HtmlArticleExtractor.TITLE, title);
        map.put(HtmlArticleExtractor.BODY, content);
        
        return map;
    }

    /**
     * Returns the first body tag of the preprocessed and parsed HTML, or null.
     */
    private Node makeTreeStructure(String html){
        // cleans up the raw HTML before parsing
        html = preprocess(html);
        
        // constructs tree structure
        Parser parser = new Parser();
		NodeList nodeList = null;
		try {
            parser.setInputHTML(html);
            nodeList = parser.parse(null);
		} catch (ParserException pe) {
			throw new RuntimeException("internal parser error", pe);
		}
        
		// finds body tag
		return findBodyTag(nodeList);
    }

    /**
     * Order matters here: CR and LF become spaces before br and p tags are turned into newlines,
     * so the only line breaks left in the text come from those tags.
     */
    private String preprocess(String html){

        /**********************************
         *  remove all html comments
         **********************************/
        String regex4Comment = "<\\!\\-\\-.*?\\-\\->";
        Pattern pattern4Comment = Pattern.compile(regex4Comment, Pattern.DOTALL);
        Matcher matcher4Comment = pattern4Comment.matcher(html);
        html = matcher4Comment.replaceAll("");

        /**********************************
         *  remove scripts from html content 
         *  for making it more clean
         **********************************/
        String regex4Script = "<[sS][cC][rR][iI][pP][tT].*?</[sS][cC][rR][iI][pP][tT]>";
        // The lazy match removes each script block up to its first closing tag, in any letter
        // case.
        Pattern pattern4Script = Pattern.compile(regex4Script, Pattern.DOTALL);
        Matcher matcher4Script = pattern4Script.matcher(html);
        html = matcher4Script.replaceAll("");

        /**********************************
         *  turn newline characters into spaces
         **********************************/
        html = html.replaceAll("[\r\n]", " ");
        
        /**********************************
         *  change <br/> tag into text as newline 
         **********************************/
        String regex4Br = "<[bB][rR]\\s*?/??>";
        // Matches <br>, <br/> and <br /> in any case; br tags that carry attributes are left
        // alone.
        Pattern pattern4Br = Pattern.compile(regex4Br, Pattern.DOTALL);
        Matcher matcher4Br = pattern4Br.matcher(html);
        html = matcher4Br.replaceAll("\n");

        /**********************************
         *  change <P> tag into text as newline 
         **********************************/
        String regex4P = "<[pP]>|</[pP]>|<[pP]\\s*?/>";
        // Only attribute-free <p>, </p> and <p/> become newlines; <p class=...> is left for the
        // parser.
        Pattern pattern4P = Pattern.compile(regex4P, Pattern.DOTALL);
        Matcher matcher4P = pattern4P.matcher(html);
        html = matcher4P.replaceAll("\n");

        /**********************************
         *  remove <a> tag with any attributes
         **********************************/
        String regex4A = "<[aA]\\s+?.*?>(.*?)</[aA]>";
        // Needs whitespace after the tag name, so a bare <a> is untouched; each matched anchor is
        // replaced by its inner text.
        Pattern pattern4A = Pattern.compile(regex4A, Pattern.DOTALL);
        Matcher matcher4A = pattern4A.matcher(html);
        html = matcher4A.replaceAll("$1");

        return html;			
    }

    /**
     * Depth-first search in document order; a node whose access throws is skipped and its siblings
     * are still searched.
     */
    private BodyTag findBodyTag(NodeList nodeList){
        
        if (nodeList == null){
            return null;
        }
        
        for (int i=0; i<= nodeList.size() - 1; i++){
        	try{
	            Node node = nodeList.elementAt(i);
	            
	            if (node instanceof BodyTag){
	                return (BodyTag) node;
	            } else {
	            	BodyTag bodyTag = findBodyTag(node.getChildren());
	            	if (bodyTag == null){
	            		continue;
	            	} else {
	            		return bodyTag;
	            	}
	            }
        	} catch (RuntimeException re){
        		continue;
        	}
        }
        
        return null;
    }

    /**
     * Index of the next table among its siblings at the current table level; it is saved and reset
     * around each table's subtree, so nested tables count from 0.
     */
    private int verticalTableTagIndex = 0;
    /**
     * Non-whitespace length and signature of the longest text so far; the strict > keeps the first
     * of equal lengths.
     */
    private int longestTextLengthSoFar = -1;
    private String longestTextTableSignature = null;   
    /**
     * A text's signature joins signaturePartList entries 0 to depth-1, one per enclosing table.
     * Example: body holds table A, which holds tables B then C. A is T00, B is T00 at depth 1 and
     * C is T01, so text in C gets "T00T01", and a later top-level table is T01. Non-table elements
     * recurse at the same depth, so divs don't change the signature.
     */
    private void analyzeTreeStructure(NodeList nodeList, int depth, ArrayList signaturePartList, SortedMap sortedMap){

    	for (int i=0; i<= nodeList.size() - 1; i++){
    		try {
			
	        	Node node = nodeList.elementAt(i);
	
	        	if (node instanceof TextNode){
	
	        		String text = ((TextNode) node).getText();
	        		
	        		// preprocess
	        		text = decodeCharacterEntities(text);
	        		text = compressWhitespace(text);
	        		
	        		if (text.length() > 0){

	        			// creates text line if not exist in the sortedMap already
	        			StringBuffer tableSignatureBuffer = new StringBuffer();
	        			// Only the first depth entries are read, so entries left deeper in the
	        			// list by an earlier, more nested table are ignored.
	        			for (int j=0; j<= depth-1; j++){
	        				tableSignatureBuffer = tableSignatureBuffer.append((String) signaturePartList.get(j));
	        			}
	        			String tableSignature = tableSignatureBuffer.toString();
	
	        			// counts the length of the text not including whitespaces
	        			int length = countCharactersLessWhitespace(text);
	        			if (length > longestTextLengthSoFar){
	        				longestTextLengthSoFar = length;
	        				longestTextTableSignature = tableSignature;
	        			}
	        			
	        	        if (debug){
	        	            debugOutputWriter.println(tableSignature + "\t" + text);
	        	        }

	        	        // Texts with equal signatures collect under one key in document order.
	        	        if (sortedMap.containsKey(tableSignature)){
	        				List list = (List) sortedMap.get(tableSignature);
	        				list.add(text);
	        			} else {
	        				List list = new ArrayList();
	        				list.add(text);
	        				sortedMap.put(tableSignature, list);
	        			}
	
	        		}
	        	} else if (node instanceof StyleTag){
	        		// ignores style tags
	        	} else if (node instanceof TableTag){
	        		
	    			// increases table tag index for vertical, sequential ones
	    			int verticalTableTagIndexCopy = verticalTableTagIndex;
	    			if (node.getChildren() != null){
	    				String indexString = null;
	    				// Indices 0 to 9 are zero-padded, as in T03; from 10 on they are not, as
	    				// in T12.
	    				if (verticalTableTagIndex <= 9){
	    					indexString = "T0" + String.valueOf(verticalTableTagIndex);
	    				} else {
	    					indexString = "T" + String.valueOf(verticalTableTagIndex);
	    				}
	    				
	    				// adds new branch to the tree at this depth, or replaces the one an earlier table left there
	    				if (signaturePartList.size() <= depth){
	    					signaturePartList.add(indexString);
	    				} else {
	    					signaturePartList.set(depth, indexString);
	    				}
	    				
	    				verticalTableTagIndex = 0;
	    				analyzeTreeStructure(node.getChildren(), depth + 1, signaturePartList, sortedMap);
	    			}
	    			
	    			// restores verticalTableTagIndex and increases
	    			verticalTableTagIndex = verticalTableTagIndexCopy;
	    			// This runs even when the table has no children, so an empty table still
	    			// shifts the indices of the tables after it.
	    			verticalTableTagIndex++;
	    			
	        	} else if (node.getChildren() != null){
	                analyzeTreeStructure(node.getChildren(), depth, signaturePartList, sortedMap);
	        	}
        	} catch (RuntimeException re){
        		// An error on one node is printed and its siblings are still analyzed.
        		re.printStackTrace(System.err);
                continue;
        	}
        }
    	
    	return;
    }

    /**
     * Decodes common named character entities and removes numeric ones.
     */
    private String decodeCharacterEntities(String encoded){
    	
    	
        Matcher m1 = regex_nbsp.matcher(encoded);
        encoded = m1.replaceAll(" "); 
        
        Matcher m3 = regex_lt.matcher(encoded);
        encoded = m3.replaceAll("<"); 
        
        Matcher m4 = regex_gt.matcher(encoded);
        encoded = m4.replaceAll(">"); 
        
        Matcher m5 = regex_apos.matcher(encoded);
        encoded = m5.replaceAll("'"); 

        Matcher m6 = regex_quot.matcher(encoded);
        encoded = m6.replaceAll("\""); 
        
    	Matcher mCE = regex_ce.matcher(encoded);
    	// This runs before &amp; is decoded, so an escaped "&amp;#39;" ends up as "&#39;" rather
    	// than being deleted.
    	encoded = mCE.replaceAll("");
    	
        // "&amp;" goes last, so that an escaped "&amp;lt;" stays "&lt;"
        Matcher m2 = regex_amp.matcher(encoded);
        encoded = m2.replaceAll("&"); 
        
    	return encoded;
    }

    /**
     * Tabs become spaces first so that they join the space runs collapsed last. The result is
     * trimmed, so text that is all whitespace yields "" and is dropped by the caller.
     */
    private String compressWhitespace(String original){

    	Matcher matcherTab = regex_tab.matcher(original);
    	original = matcherTab.replaceAll(" ");

    	Matcher matcherMultinewline = regex_multinewline.matcher(original);
    	original = matcherMultinewline.replaceAll("\n");

    	Matcher matcherMultispace = regex_multispace.matcher(original);
    	original = matcherMultispace.replaceAll(" ");
    	
    	return original.trim();
    }
	
    /**
     * Counts non-whitespace characters, so "a b\n c" gives 3 and layout whitespace doesn't decide
     * which text is longest.
     */
    private int countCharactersLessWhitespace(String toBeCounted){
    	
    	int count = 0;
    	char [] buffer = toBeCounted.toCharArray();
    	for (int i=0; i<= buffer.length-1; i++){
    		if (!Character.isWhitespace(buffer[i])){
    			count++;
    		}
    	}
    	
    	return count;
    }
    
    /**
     * Compared with text.length(), which counts spaces and newlines, unlike the count used to pick
     * the longest text.
     */
    private int titleLengthThreshold = DEFAULT_TITLE_LENGTH_THRESHOLD;
}
