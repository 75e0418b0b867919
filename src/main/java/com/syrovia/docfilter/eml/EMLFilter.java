/*
 * Reads a MIME e-mail message, keeps one body text and saves attached parts as files under a
 * target folder, then exposes header fields, the kept text and the saved file paths through
 * getters. Parsing starts at the stream overload and recurses through the multipart and body-part
 * overloads. Each body part is either written out by buildAttachFile or offered as the body text.
 * The body text, its rank in nCurrContentType and the saved-file list are instance state that
 * parse fills but does not clear first, so a second parse on the same instance keeps the earlier
 * rank and files.
 */
package com.syrovia.docfilter.eml;

import com.sun.mail.util.BASE64DecoderStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class EMLFilter {

	/**
	 * Replaced on each stream parse; the header getters read from it.
	 */
	protected MimeMessage oMessage = null;
	
	protected StringBuilder sbContents = null;
	
	protected List<String> oAttachedFileList = null;
	
	protected Properties props = null;
	
	protected Session oSession = null;

	/**
	 * Ranks for choosing the body text, where the lower number wins: plain text beats the body of
	 * a non-multipart message, which beats HTML.
	 */
	private static final int PRI_CONTENT_TYPE_TEXT_PLAIN = 1;
	private static final int PRI_CONTENT_TYPE_STRING = 2;
	private static final int PRI_CONTENT_TYPE_TEXT_HTML = 3;
	
	/**
	 * Rank of the text now held in sbContents; starting at 100 lets the first text part of any
	 * rank be taken.
	 */
	private int nCurrContentType = 100;
	
	public EMLFilter()
	{
		props = System.getProperties();
		
		// Session.getDefaultInstance gives one process-wide session, built from the system
		// properties on its first call.
		oSession = Session.getDefaultInstance(props, null);
		
		sbContents = new StringBuilder();
		
		oAttachedFileList = new ArrayList<String>();
	}
	
	/**
	 * Parses without saving attachments, because a null target path makes buildAttachFile return
	 * true without writing.
	 */
	public boolean parse(String strEmlFile) throws Exception
	{
		try(InputStream isEml = new FileInputStream(strEmlFile))
		{
			return parse(isEml, null);
		}
	}
	
	public boolean parse(String strEmlFile, String strAttachTargetPath) throws Exception
	{
		try(InputStream isEml = new FileInputStream(strEmlFile))
		{
			return parse(isEml, strAttachTargetPath);
		}
	}
	
	/**
	 * Returns false when reading or decoding the message throws; the exception is printed, not
	 * rethrown.
	 */
	public boolean parse(InputStream isEml, String strAttachTargetPath) throws Exception
	{
		boolean bResult = true;
		
		Object objContent = null;
		
		try 
		{
			oMessage = new MimeMessage(oSession, isEml);
			objContent = oMessage.getContent();
	        
	        if( objContent instanceof Multipart )
	        {
	        	bResult = parse((MimeMultipart)objContent, strAttachTargetPath);
	        }
	        else 
	        {
	        	// Anything that is not a Multipart is stored in its string form with rank 2.
	        	if(nCurrContentType > PRI_CONTENT_TYPE_STRING)// 현재 내용의 포맷이 더 높은 순위면 넣어준다...
	        	{
	        		sbContents.setLength(0);
	        		sbContents.append(objContent);
	        		nCurrContentType = EMLFilter.PRI_CONTENT_TYPE_STRING;
	        	}
	        }
	        
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			bResult = false;
		}
        
		return bResult;
	}	
	
	/**
	 * Walks the parts in order and stops at the first part whose handling returns false, so later
	 * parts are neither saved nor considered for the body text.
	 */
	public boolean parse(MimeMultipart oMimeMulti, String strAttachTargetPath) throws Exception
	{
		boolean bResult = true;

		int nBody = oMimeMulti.getCount();
    	
    	for(int i=0; i<nBody; i++)
    	{
    		BodyPart oBodyPart = oMimeMulti.getBodyPart(i);
			
    		if(!(bResult = parse(oBodyPart, strAttachTargetPath)))
    		{
    			break;
    		}
		}
		
		return bResult;
	}
	
	/**
	 * Handles one part by the first matching case. With a target path, a base64 stream is saved if
	 * its disposition is attachment or inline, and dropped otherwise. A nested multipart is
	 * recursed into, an attachment or a named inline part is saved, and anything else may become
	 * the body text. Returns false only if saving fails.
	 */
	public boolean parse(BodyPart oBodyPart, String strAttachTargetPath) throws Exception
	{
		boolean bResult = true;
		
		Object obj = oBodyPart.getContent();
		
		String strDisp = oBodyPart.getDisposition();
	
		String filename = null;
		
		if( strAttachTargetPath != null && obj instanceof BASE64DecoderStream )
		{
			if(strDisp!=null && (strDisp.equals(Part.ATTACHMENT)||strDisp.equals(Part.INLINE)))
        	{
                // decode filename
                filename = oBodyPart.getFileName() == null ? null : MimeUtility.decodeText(oBodyPart.getFileName());
                // create file in system
                bResult = buildAttachFile(strAttachTargetPath, filename, oBodyPart.getInputStream());
            }
			
		}
        else if( obj instanceof Multipart )
        {
        	bResult = parse((MimeMultipart)obj, strAttachTargetPath);
        }
        else if(strDisp!=null && (strDisp.equals(Part.ATTACHMENT)||(strDisp.equals(Part.INLINE)&&oBodyPart.getFileName()!=null)))
        {
            // decode filename
            filename = oBodyPart.getFileName() == null ? null : MimeUtility.decodeText(oBodyPart.getFileName());
            // create file in system
            bResult = buildAttachFile(strAttachTargetPath, filename, oBodyPart.getInputStream());
        }
        else 
        {        
        	int nContentType = getContentType(oBodyPart);
        	if(nContentType > 0) // 내용이 있는 part인 경우...
        	{
        		// Example: plain text is held at rank 1 and an HTML part arrives at rank 3; 1 > 3
        		// is false, so the plain text stays.
        		if(nCurrContentType > nContentType)// 현재 내용의 포맷이 더 높은 순위면 넣어준다...
        		{
        			sbContents.setLength(0);
    	    		sbContents.append(obj);
            		nCurrContentType = nContentType;
        		}
        	}
        }
		
		return bResult;
	}
	
	/**
	 * Maps the MIME type before any parameters to a rank: 1 for text/plain, 3 for text/html, and
	 * -1 for any other type or on error. For example, "text/plain; charset=UTF-8" gives index 10
	 * and "text/plain". The match is exact and case-sensitive.
	 */
	protected int getContentType(BodyPart oBodyPart)
	{
		int nContentType = -1;
		int nIndex = -1;
		String strContentType = null;
		
		try
		{
			strContentType = oBodyPart.getContentType();
			// Appending ";" makes a type with no parameters use its full length as the cut point.
			if( (nIndex=(strContentType+";").indexOf(";")) > 0 )
			{
				final String strTemp = strContentType.substring(0, nIndex);
				if("text/plain".equals(strTemp))
				{
					nContentType = EMLFilter.PRI_CONTENT_TYPE_TEXT_PLAIN;
				}
				else if("text/html".equals(strTemp))
				{
					nContentType = EMLFilter.PRI_CONTENT_TYPE_TEXT_HTML;
				}
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return nContentType;
	}
	
	/**
	 * Saves into strBasePath, keeping only the last path element of the name, so "../x/a.pdf"
	 * becomes "a.pdf", and a null name becomes the text "null". Returns false after closing the
	 * stream when that name is empty or the resolved target is not strictly inside the canonical
	 * base folder. A false result stops the caller's multipart loop.
	 */
	public boolean buildAttachFile(String strBasePath, String strFileName, InputStream in)
	{
		if(strBasePath==null)
		{
			return true;
		}
		
		final String strName = new File(String.valueOf(strFileName)).getName();
		
		try
		{
			final String strBaseCanonical = new File(strBasePath).getCanonicalPath();
			final String strTargetCanonical = new File(strBasePath, strName).getCanonicalPath();
			// The added separator keeps a sibling folder such as "base2" from matching "base".
			if( strName.length() == 0 || !strTargetCanonical.startsWith(strBaseCanonical + File.separator) )
			{
				in.close();
				return false;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
		return buildAttachFile(strBasePath+File.separator+strName, in);
	}
	
	/**
	 * Finds a free name by inserting a counter before the extension: if "a.txt" exists it tries
	 * "a1.txt", then "a2.txt", and so on. A name without a dot gets a trailing dot, so "report"
	 * becomes "report.".
	 */
	public String renameFileName(String strFile)
	{
		int nExtIndex = -1;
		String strRenamedFile = null;
		String strFileName = null;
		String strFileExt = null;
		File f = null;
		
		nExtIndex = strFile.lastIndexOf('.');
		if( nExtIndex < 0 )
		{
			strFileName = strFile;
			strFileExt = "";
		}
		else 
		{
			strFileName =  strFile.substring(0, nExtIndex);
			strFileExt = strFile.substring(nExtIndex+1); 
		}
		
		strRenamedFile = strFileName+"."+strFileExt;
		f = new File(strRenamedFile);
		
		int i=1;
		while(f.exists())
		{
			strRenamedFile = strFileName+i+"."+strFileExt;
			f = new File(strRenamedFile);
			i ++;
		}
		
		return strRenamedFile;
	}
	
	/**
	 * Copies the stream byte by byte to the free name from renameFileName and records the final
	 * path only after the copy succeeds. Both streams are closed whatever happens, and a failure
	 * while closing turns the result to false.
	 */
	public boolean buildAttachFile(String strFile, InputStream in)
	{
		boolean bResult = false;
		int nChar = -1;
		
		FileOutputStream fOut = null;
		
		try
		{
			strFile = renameFileName(strFile);
			// Reading the first byte before opening the output means a stream that fails at once
			// leaves no empty file behind.
			nChar = in.read();
			fOut = new FileOutputStream(new File(strFile));
			
			while(nChar != -1)
			{
				fOut.write(nChar);
				nChar = in.read();
			}
			
			fOut.flush();
			
			oAttachedFileList.add(strFile);
			
			bResult = true;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(fOut != null)
				{
					fOut.close();
				}
				in.close();
			}
			catch(Exception ex)
			{
				bResult  = false;
				ex.printStackTrace();
			}
		}
		
		return bResult;
	}
	
	public String getSubject() throws Exception
	{
		return oMessage.getSubject();
	}
	
	/**
	 * Returns null when no message was parsed or it has no From header; each address goes through
	 * MimeUtility.decodeText, which turns encoded words into plain text.
	 */
	public String [] getSenders() throws Exception
	{
		String [] strArrSenders = null;
		
		List<String> oSenderList = null;
		
		if( oMessage==null )
		{
			return null;
		}
		
		final Address [] oFromAddr = oMessage.getFrom();
    	
		if( oFromAddr == null )
		{
			return null;
		}
		
		oSenderList = new ArrayList<String>();
    	
		for( Address oAddress : oFromAddr )
		{
			oSenderList.add(MimeUtility.decodeText(oAddress.toString()));
		}
		
		strArrSenders = oSenderList.toArray(new String[0]);
		
		return strArrSenders;
	}
	
	public String [] getReceivers() throws Exception
	{
		return getRecipients(Message.RecipientType.TO);
	}
	
	public String [] getCarbonCopies() throws Exception
	{
		return getRecipients(Message.RecipientType.CC);
	}
	
	public String [] getBlindCarbonCopies() throws Exception
	{
		return getRecipients(Message.RecipientType.BCC);
	}
	
	/**
	 * Follows the same decoding and null rules as getSenders, for one recipient type.
	 */
	public String [] getRecipients(Message.RecipientType oType) throws Exception
	{
		String [] strAddr = null;
		List<String> oAddrList = null;
		
		if( oMessage==null )
		{
			return null;
		}
		
		final Address [] oAddr = oMessage.getRecipients(oType);
    	
		if( oAddr == null )
		{
			return null;
		}
		
		oAddrList = new ArrayList<String>();
    	
		for( Address oAddress : oAddr )
		{
			oAddrList.add(MimeUtility.decodeText(oAddress.toString()));
		}
		
		strAddr = oAddrList.toArray(new String[0]);
		
		return strAddr;
	}
	
	public Date getSentDate() throws Exception
	{ 
		if( oMessage==null )
		{
			return null;
		}
		
		return oMessage.getSentDate();
	}
	
	public String getContents()
	{
		return sbContents.toString();
	}
	
	public String [] getAttachedFiles()
	{
		return oAttachedFileList.toArray(new String[0]);
	}
	
	/**
	 * Prints every header of a part to standard output, numbered from 1.
	 */
	private static void dumpHeaderAll(BodyPart oBodyPart) throws MessagingException
	{
		final Enumeration<Header> enumHeaders = oBodyPart.getAllHeaders();
        
        Header oHeader = null;
        
        int i=0;
        
        while( enumHeaders.hasMoreElements() )
        {
        	oHeader = enumHeaders.nextElement();
        	
        	System.out.println("header["+(++i)+"] " + oHeader.getName() + " : "+oHeader.getValue());
        }
	}

	

	/**
	 * Parses a sample file with attachments saved to a work folder, then prints each extracted
	 * field.
	 */
	public static void main(String[] args) 
	{
		int i=0;
		EMLFilter oFilter = new EMLFilter();
		String strAttachTargetPath = "C:\\Users\\sample_user\\Desktop\\sample_project\\work";
		
		try
		{
			System.out.println("filtering : "+oFilter.parse("C:\\Users\\sample_user\\Desktop\\sample_project\\work\\[IN2]_Discovery_2.0\\doc_sample\\90564.mht", strAttachTargetPath));
			
			System.out.println("subject : "+oFilter.getSubject());
			
			
			i=0;
			String [] strArrSenders = oFilter.getSenders();
			
			if(strArrSenders!=null && strArrSenders.length>0)
			{
				for(String strSender : strArrSenders)
				{
					System.out.println("sender["+(++i)+"] : "+strSender);
				}
			}
			
			i=0;
			String [] strArrReceivers = oFilter.getReceivers();
			
			if(strArrReceivers!=null && strArrReceivers.length>0)
			{
				for(String strReceiver : strArrReceivers)
				{
					System.out.println("receiver["+(++i)+"] : "+strReceiver);
				}
			}
			
			i=0;
			String [] strArrCarbonCopies = oFilter.getCarbonCopies();
			
			if(strArrCarbonCopies!=null && strArrCarbonCopies.length>0)
			{
				for(String strCarbonCopy : strArrCarbonCopies)
				{
					System.out.println("carbon-copy["+(++i)+"] : "+strCarbonCopy);
				}
			}
			
			i=0;
			String [] strArrBlindCarbonCopies = oFilter.getBlindCarbonCopies();
			
			if(strArrBlindCarbonCopies!=null && strArrBlindCarbonCopies.length>0)
			{
				for(String strBlindCarbonCopy : strArrBlindCarbonCopies)
				{
					System.out.println("blind-carbon-copy["+(++i)+"] : "+strBlindCarbonCopy);
				}
			}
			
			System.out.println("sent-date : "+oFilter.getSentDate());
			
			System.out.println("contents : "+oFilter.getContents());
			
			i=0;
			String [] strArrAttatchFiles = oFilter.getAttachedFiles();
			
			if(strArrAttatchFiles!=null && strArrAttatchFiles.length>0)
			{
				for(String strAfile : strArrAttatchFiles)
				{
					System.out.println("attatch-file["+(++i)+"] : "+strAfile);
				}
			
			}
			
			
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
