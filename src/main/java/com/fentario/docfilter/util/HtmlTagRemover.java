/*
 * Strips markup from an HTML string and extracts the remaining text, optionally keeping only text
 * runs longer than a threshold. removeInsignificanceTag turns break and paragraph tags into
 * contentGarbageReplaceStr and passes the text to removeHtmlTags. That method deletes style,
 * script and comment blocks through removeSpecificTag, then removes the remaining tags one at a
 * time, working backwards from the end of the text and passing sepStr as the separator for each
 * one. The result is held in processedString, so one of those two methods must run before any
 * extract overload reads it.
 */
package com.fentario.docfilter.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class HtmlTagRemover
{
	
	public boolean debug=false;
	
	private String firstTag="<";
	private String secondTag=">";
	/**
	 * A single non-printing character passed as the separator for each removed tag; extract(int)
	 * splits the text on it and extract() deletes it.
	 */
	private String sepStr=(char)24+"";
	/**
	 * Public so callers can choose what break and paragraph tags become, and what style, script
	 * and comment blocks become, before stripping.
	 */
	public String contentGarbageReplaceStr="\n";
	public String scripGarbageReplaceStr="";
	/**
	 * Trimmed length of the longest segment extract(int) has seen, whether kept or not; it is
	 * never reset, so it keeps growing across calls on one instance.
	 */
	public int longestStatmentLength=0;
	/**
	 * processingString is the working text that removeNextTag shrinks; processedString receives it
	 * once the loop ends.
	 */
	private String processedString;
	private String processingString;
	
	/**
	 * Set by checkForNextTag; -1 in either one ends the loop in removeNextTag.
	 */
	private int indexOfTagStart;
	private int indexOfTagEnd;
	
	/**
	 * stime is set by removeHtmlTags and read by the debug timing output of the extract methods.
	 */
	private long stime,etime;
	
	public HtmlTagRemover()
	{
	}
	
	public HtmlTagRemover(boolean bDebug)
	{
		this.debug=bDebug;
	}
	public String removeInsignificanceTag(String s) throws Exception{
		// Only the exact spellings below become contentGarbageReplaceStr; forms such as <Br> or <p
		// class=x> are removed later as ordinary tags.
		s = StrUtil.replaceStr(s,"><", "> <");
		s = StrUtil.replaceStr(s,"<br>", contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<br />", contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<p>", contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<BR>", contentGarbageReplaceStr);
		s = StrUtil.replaceStr(s,"<P>", contentGarbageReplaceStr);
		return removeHtmlTags(s);
	}
	
	public String removeHtmlTags (String s) throws Exception{
		stime=System.currentTimeMillis(); 
		// These blocks are removed with their content first; the generic pass would drop only
		// their tags and leave the code behind as text.
		s = removeSpecificTag(s,"<style", "/style>", scripGarbageReplaceStr);
		// When "/script'" occurs, the end marker has no '>' so that an end tag inside a quoted
		// script string also ends a block.
		if(s.indexOf("/script'")>-1)
			s = removeSpecificTag(s,"<script", "/script", scripGarbageReplaceStr);
		else
			s = removeSpecificTag(s,"<script", "/script>", scripGarbageReplaceStr);
			
		s = removeSpecificTag(s,"<!--", "-->", scripGarbageReplaceStr);
		
		processingString=s;
		removeNextTag();
		if(debug)
			System.out.println("@removeHtmlTags(String s)Time:"+(System.currentTimeMillis()-stime));
		return processedString;
	}
	/**
	 * After 10000 passes the current text is appended to HtmlWeird.txt in the working directory
	 * and an exception is thrown; it is caught and printed below, so processedString still gets
	 * the partly stripped text.
	 */
	private void removeNextTag(){
		try{
			checkForNextTag();
			int loopcnt=0;
			while (indexOfTagStart != -1 && indexOfTagEnd != -1){
				if (++loopcnt>10000){
					try{
						BufferedWriter bw = new BufferedWriter(new FileWriter("HtmlWeird.txt", true));
						bw.write("-----------------------------------------------------------");
						bw.write(System.getProperty("line.separator"));
						bw.write(processingString);
						bw.newLine();
						bw.close();
					}catch(IOException e){
						e.printStackTrace();
					}
					throw new Exception("Html Format is weird!");
				}
				removeTag();
				checkForNextTag();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		processedString = processingString;
	}
	
	private void checkForNextTag(){
		// Example: in "a<b>c>d" the last '<' is at 1 and the last '>' at 5; chkInner returns {1,
		// 3}, so only "<b>" is removed.
		indexOfTagStart = processingString.lastIndexOf(firstTag); 
		indexOfTagEnd = processingString.lastIndexOf(secondTag);
		int[] pos=chkInner(processingString,firstTag, secondTag,indexOfTagStart,indexOfTagEnd);
		indexOfTagStart=pos[0];
		indexOfTagEnd=pos[1];
	}
	
	private void removeTag(){
		StringBuffer sbr = new StringBuffer();
		String tag="";
	
		try{
			// substring throws when the end lies before the start, for example when the last '>'
			// comes before the last '<'.
			tag=processingString.substring(indexOfTagStart,indexOfTagEnd);
			if(debug)
					System.out.println("@Tag:"+tag+secondTag);
		
			processingString = StrUtil.deleteRangeStr(processingString,indexOfTagStart,indexOfTagEnd+secondTag.length(),sepStr);
			
		} catch(StringIndexOutOfBoundsException e){
			// unbalanced brackets: drop a stray '<' or '>' instead of a whole tag
			int lf1 = processingString.lastIndexOf(firstTag);
			int lf2 = processingString.lastIndexOf(firstTag, lf1-1);
			int ls1 = processingString.lastIndexOf(secondTag);
			int ls2 = processingString.lastIndexOf(secondTag, ls1-1);
			// Example: in "x>y<z", lf1 = 3, lf2 = -1 and ls1 = 1, so the '<' at 3 becomes a space.
			// If neither test holds, the last occurrence of whichever bracket is more frequent is
			// dropped.
			if (lf2 < ls1 && ls1 < lf1) {
				processingString = StrUtil.deleteRangeStr(processingString,lf1,lf1+firstTag.length()," ");
			} else if(lf1 < ls1 && lf1 < ls2) {
				processingString = StrUtil.deleteRangeStr(processingString,ls1,ls1+secondTag.length()," ");
			} else {
				int cntLeft=StrUtil.countStr(processingString, firstTag);
				int cntRigt=StrUtil.countStr(processingString, secondTag);
				if(cntLeft>cntRigt){
					int pos=processingString.lastIndexOf(firstTag);
					processingString = StrUtil.deleteRangeStr(processingString,pos,pos+firstTag.length()," ");
				}else{
					int pos=processingString.lastIndexOf(secondTag);
					processingString = StrUtil.deleteRangeStr(processingString,pos,pos+secondTag.length()," ");
				}
			}
			checkForNextTag(); 
		}
	}
	
	public String getProcessedString(){
		return processedString;
	}
	/**
	 * Searches case-insensitively. If the first etag at or after spos lies before epos, the end
	 * moves to it and spos moves to the next stag after it, if there is one. Otherwise the end is
	 * the first etag from that point, or from the text's start when none follows spos. The
	 * returned end is where etag begins. The loop gives up after 1000 passes.
	 */
	public int[] chkInner(String src,String stag,String etag,int last_spos,int last_epos)
	{
		int spos=last_spos;
		int epos=last_epos;
		boolean exist=true;
		int loopcnt=0;
		while(exist)
		{
			if (++loopcnt>1000){
				System.out.println("something wrong! "+stag+":"+etag);
				break;
			}
			int chkInner=src.toLowerCase().indexOf(etag, spos);
			
			if (chkInner>0 && chkInner>spos && chkInner<epos)
			{
				epos=src.toLowerCase().indexOf(etag, chkInner);
				if (src.toLowerCase().indexOf(stag, spos+1)<0)
					exist=false;				
				else
					spos=src.toLowerCase().indexOf(stag, spos+1);
			}
			else
			{
				epos=src.toLowerCase().indexOf(etag, chkInner);
				exist=false;
			}
		}
		return new int[] {spos,epos};
	}
	/**
	 * Deletes blocks backwards, from the last startTag to the end tag chkInner picks, until no
	 * startTag remains or 101 blocks have gone. Any exception is printed, and the text as
	 * processed so far is returned.
	 */
	public String removeSpecificTag(String str,String szStartTag, String szEndTag,String sep) throws Exception
	{
		String retValue=str;
		String startTag=szStartTag;
		String endTag=szEndTag;
		int loop=0;
		int spos=0;
		int epos=0;
		try
		{
			int loopcnt=0;
			while(true){
				if (!(retValue.toLowerCase().lastIndexOf(startTag)>-1)){
					break;
				}

				if (++loopcnt>1000){
					System.out.println("something wrong! "+szStartTag+":"+szEndTag );
					break;
				}

				spos=retValue.toLowerCase().lastIndexOf(startTag);
				epos=retValue.toLowerCase().lastIndexOf(endTag)+endTag.length();
				int[] pos=chkInner(retValue,startTag, endTag,spos,epos);
				spos=pos[0];
				epos=pos[1];
				if (epos < spos) // no end tag after the last start tag: the block runs to the end of the text
					epos=retValue.length();
				String debugStr="@"+startTag+","+endTag+":"+retValue.substring(spos,epos)+endTag;
				if(debug)
					System.out.println(debugStr);
					
				// epos is where the end tag begins, so the tag's length is added to delete the tag
				// as well.
				retValue = StrUtil.deleteRangeStr(retValue, spos, epos+endTag.length(),sep);

				loop++;
				if (loop>100)
					break;
			}		
		
		}catch( Exception e)
		{
			System.out.println(startTag+","+endTag+" tag is not well form : "+e.toString()+" - "+spos+":"+epos);
		}
		
		return retValue;
	}
	
	public String extract(){
		String retValue = processedString;

		retValue = StrUtil.replaceStr(retValue,sepStr, "");
		retValue = StrUtil.replaceStr(retValue,"&nbsp;", " ");
		if(debug)
			System.out.println("@extract()Time:"+(System.currentTimeMillis()-stime));
		return retValue;
	}
	
	public String extract(String gap) throws Exception{
		return extract (getInt(gap));
	}

	/**
	 * null and "" give 0; other values are trimmed and parsed, so non-numeric text throws
	 * NumberFormatException.
	 */
	public static int getInt(Object obj){
		int retValue = 0;
		if(obj == null) 
			return retValue;
		if("".equals(obj)) 
			return retValue;
		return Integer.parseInt(obj.toString().trim()); 
	}
	
	/**
	 * The next pass starts at this segment's closing separator. Example with gap 3: " ab cd "
	 * trims to "ab cd", counts 4 once spaces are removed, and is kept. The text after the last
	 * separator is appended with no length check.
	 */
	public String extract(int gap) throws Exception{ 
		StringBuffer sb=new StringBuffer("");
		

		String temp=sepStr+processedString;
		int sepStrIndex = 0;
		
		// keep only the text segments between separators that are longer than gap (the text before the first tag is a segment too)
		while(true)
		{
			
			if(temp.indexOf(sepStr) > -1) {
				int pos = temp.indexOf(sepStr, sepStrIndex);
				int npos = temp.indexOf(sepStr, pos+sepStr.length());
				sepStrIndex = npos;
				if(npos<0){
					if(pos > -1) {
						sb.append(temp.substring(pos+sepStr.length()));
					}
					break;
				}
				
				String etemp="@extractTxt:"+npos+":"+pos+":"+(npos-pos)+":" + temp.substring(pos,npos);
				if(debug)
					System.out.println(etemp);
				String worked = "";
				worked = temp.substring(pos,npos);
				worked = StrUtil.replaceStr(worked,sepStr, "");
				worked = StrUtil.replaceStr(worked,"&nbsp;", " ");
				worked = worked.trim();
				String tmpWorked = StrUtil.replaceStr(worked," ", "");
				tmpWorked = StrUtil.replaceStr(tmpWorked,"--", "");
				
				if(debug)
					System.out.println(tmpWorked.length()+":"+tmpWorked);
				if(tmpWorked.length()>gap){
					sb.append(worked+System.getProperty("line.separator"));	
				}
				if (longestStatmentLength<worked.length())
					longestStatmentLength=worked.length();
			} else {
				break;
			}
		}
		if(debug)
			System.out.println("@extract(int gap)Time:"+(System.currentTimeMillis()-stime));
		return sb.toString();
	}
	
	public static String removeHTML(String html) throws Exception{
		return removeHTML(html,-1);
	}
	
	/**
	 * A negative aboveLength returns the whole stripped text. removeInsignificanceTag stores its
	 * result on the instance, which is where extract reads it.
	 */
	public static String removeHTML(String html,int aboveLength) throws Exception{
		HtmlTagRemover  htr=new HtmlTagRemover();
		html = htr.removeInsignificanceTag(html);
		String retValue="";
		
		if (aboveLength<0)
			retValue = htr.extract();
		else
			retValue= htr.extract(aboveLength);
		return retValue;
	}
	
	public void main (String args[]) throws Exception{
	}
}
