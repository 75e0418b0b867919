/*
 * Expands variables written between pairs of a tag string, % by default, using a static property
 * dictionary. The static initializer seeds the dictionary with WRAPPER_OS, WRAPPER_ARCH and
 * WRAPPER_BITS, derived from JVM system properties. setSystemProperty and setFileProperty then
 * merge further entries, and later loads overwrite keys already present. getMapValue splits its
 * input into literal and variable chunks and joins them back, putting each variable's dictionary
 * value in place of its tagged name. All state is static and shared, so a tag change or load
 * affects every later call.
 */
package com.syrovia.util;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class EnvMapper {
	private static String DEFAULT_TAG = "%";
	private static String m_tag = DEFAULT_TAG;
	/**
	 * Cached tag length, used by parseToChunkList to step past a tag; setTag keeps it in step with
	 * m_tag.
	 */
	private static int m_tagLen = m_tag.length();
	private static Properties m_props = null;
	
	static{
		loadDORProperties();
	}
	
	/**
	 * 기본 환경변수 지정문자를 가져온다.
	 */
	public static String getDefaultTag()
	{
		return DEFAULT_TAG;
	}
	/**
	 * 현재 설정된 환경변수 구분자를 가져온다.
	 */
	public static String getTag()
	{
		return m_tag;
	}
	
	/**
	 * 환경 변수 구분자를 셋팅한다.
	 * 기본 구분자는 '%'
	 * 
	 * @param tag
	 */
	public static void setTag(String tag)
	{
		try {
			// A null or blank tag is rejected; the exception is printed and the previous tag stays
			// in effect.
			if( tag == null || tag.trim().length() <=0 )
				throw new Exception("unsuitable tag~ : " +  tag );
			m_tag = tag;
			m_tagLen = m_tag.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Filename을 이용해서 환경변수 사전을 추가한다.
	 * 기존과 사전과 중복될경우 지정된 파라미터 사전이 우선한다.
	 * 
	 * @param file
	 */
	public static void setFileProperty(String file)
	{
		try {
			loadFileProperties(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 시스템 변수를 이용해서 환경변수사전을 추가한다.
	 */
	public static void setSystemProperty()
	{
		loadSystemProperties();
	}
	
	private static void loadFileProperties(String fileName) throws Exception {

		if( m_props != null)
		{
			// File entries are copied one by one with setProperty, so a key already in the
			// dictionary takes the file's value.
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(fileName)) {
				props.load(in);
			}
			
			String key = null;
			String val = null;
			Enumeration<Object> enumm = props.keys();
			while( enumm.hasMoreElements() )
			{
				key = (String)enumm.nextElement();
				val = (String)props.get(key);
				m_props.setProperty(key, val);
			}
			
			return;
		}
		
        m_props = new Properties();
        try (FileInputStream in = new FileInputStream(fileName)) {
        	m_props.load(in);
        }
    }
	
	private static void loadSystemProperties() {

		if( m_props == null )
		{
	        m_props = System.getProperties();
	        return;
		}
		
		Properties props =  System.getProperties();
		String key =  null;
		String val =  null;
		Enumeration<Object> enumm = props.keys();
		while( enumm.hasMoreElements() )
		{
			key = (String)enumm.nextElement();
			val = (String)props.get(key);
			m_props.setProperty(key, val);
		}	
    }

    private static void loadDORProperties() {

		if( m_props == null )
			m_props = new Properties();
		
        // The OS name is lower-cased and mapped to a short name. For example "Windows 10" becomes
        // "windows" and "SunOS" becomes "solaris", while unknown names pass through lower-cased.
        String os = System.getProperty("os.name", "").toLowerCase();

        if(os.startsWith("windows"))
            os = "windows";
        else if(os.equals("sunos"))
            os = "solaris";
        else if(os.equals("hp-ux") || os.equals("hp-ux64"))
            os = "hpux";
        else if(os.equals("mac os x"))
            os = "macosx";
        else if(os.equals("unix_sv"))
            os = "unixware";
        else if(os.equals("os/400"))
            os = "os400";

        String arch;
        if(os.equals("macosx"))
        {
            arch = "universal";
        }
        else
        {
            arch = System.getProperty("os.arch", "").toLowerCase();
            // Intel-family names, 64-bit ones such as amd64 included, all collapse to x86; the bit
            // width is reported separately in WRAPPER_BITS.
            if(arch.equals("amd64") || arch.equals("athlon") || arch.equals("x86_64") 
                    || arch.equals("i686") || arch.equals("i586") 
                    || arch.equals("i486") || arch.equals("i386"))
                arch = "x86";
            else if(arch.startsWith("ia32") || arch.startsWith("ia64")) 
                arch = "ia";
            else if(arch.startsWith("sparc")) 
                arch = "sparc";
            else if(arch.equals("power") || arch.equals("powerpc") || arch.equals("ppc64")) 
                arch = "ppc";
            else if(arch.startsWith("pa_risc") || arch.startsWith("pa-risc"))
                arch = "parisc";
        }

        // Falls back to the IBM VM property when the usual data-model property is absent or blank.
        String bits = System.getProperty("sun.arch.data.model", "");
        if(bits.trim().length() < 1)
        {
            bits = System.getProperty("com.ibm.vm.bitmode", "");
        }
        
        // Only non-blank values are stored, so a blank value adds no entry.
        if( os.trim().length() > 0 ) {
	        m_props.setProperty("WRAPPER_OS", os);
        }

        // set ARCH
        if( arch.trim().length() > 0 ) {
        	m_props.setProperty("WRAPPER_ARCH", arch);
        }

        // set BITS
        if( bits.trim().length() > 0 ){
        	m_props.setProperty("WRAPPER_BITS", bits);
        }
    }
	
	/**
	 * 문자열에서 구분자와 구분된 문자열을 구분한다.
	 * 
	 * @param value
	 */
	private static List<VariableString> parseToChunkList(String value)
	{
		int pos =0;
		int start = 0;
		int end = 0;
		
		List<VariableString> chunks = new ArrayList<VariableString>();
		// Walks pairs of tags: text before an opening tag becomes a literal chunk, and the text
		// between the pair becomes a variable chunk. Trace with tag % and "a%X%b": the first tag
		// is at 1 and the closing tag at 3, giving literal "a" and variable "X". Start and end
		// then move to 4, no tag remains, and literal "b" is added. An unmatched tag ends the loop
		// with the rest of the string, tag included, as one literal.
		while( pos >= 0 )
		{
			pos = value.indexOf( m_tag, start );
			if( pos >= 0 )
			{
				start = pos;
				pos = value.indexOf( m_tag, start + m_tagLen );
				if( pos >= 0 )
				{
					if( start != end )
						chunks.add(new VariableString(value.substring(end, start) ));
					
					end = pos;
					chunks.add(new VariableString(value.substring(start+m_tagLen, end),true));

					start = end + m_tagLen;
					end = start;
				}
				else
				{
					chunks.add(new VariableString(value.substring(end) ));
				}
			}
			else
			{
				chunks.add(new VariableString(value.substring(end) ));
			}
		}
		
		return chunks;
	}
	
	/**
	 * 환경변수를 사전에서 실제값으로 변환한다.
	 * 
	 * @param value
	 */
	public static String getMapValue(String value)
	{
		StringBuilder sbMapValue = null;
		List<VariableString> chunks = null;
		
		if( (chunks = parseToChunkList(value)) != null )
		{
			 sbMapValue = new StringBuilder();
		
			 Iterator<VariableString> itValue = chunks.iterator();
			 while(itValue.hasNext())
			 {
				 VariableString vs = itValue.next();
				 if(vs.bVar)
				 {
					 // A name missing from the dictionary expands to an empty string rather than
					 // staying tagged.
					 sbMapValue.append(m_props.getProperty(vs.value, ""));
				 }
				 else
				 {
					 sbMapValue.append(vs.value);
				 }
			 }
			 return sbMapValue.toString();
		}
		return value;
	}
	
	static class VariableString{
		/**
		 * True when value is a variable name to look up, false when it is literal text.
		 */
		boolean bVar = false;
		String value = null;
		
		public VariableString(String value){
			this.value = value;
		}
		
		public VariableString(String value, boolean bVar){
			this(value);
			this.bVar = bVar;
		}
	}

	public static void main(String args[]) {
		
		String s = null;
	
		s = "/home/[IN2] Discovery/libnative/%WRAPPER_OS%-%WRAPPER_ARCH%-%WRAPPER_BITS%/wrapper/%WRAPPER_ARCH%/";
		System.out.println(s  + " >>>>>>> vs <<<<<<< " + EnvMapper.getMapValue(s));
		
		// After this call only @ pairs are expanded; a % in the input is kept as literal text.
		EnvMapper.setTag("@");
		s = "/home/[IN2] Discovery/libnative/@WRAPPER_OS@-@WRAPPER_ARCH@-@WRAPPER_BITS@/wrapper/@WRAPPER_ARCH@/";
		System.out.println(s  + " >>>>>>> vs <<<<<<< " + EnvMapper.getMapValue(s));
		
		EnvMapper.setSystemProperty();
		s = "/home/[IN2] Discovery/libnative/@os.version@-@java.vm.version@-@WRAPPER_BITS@/wrapper/@WRAPPER_ARCH@/";
		System.out.println(s  + " >>>>>>> vs <<<<<<< " + EnvMapper.getMapValue(s));
		
		EnvMapper.setFileProperty("E:\\acme\\02_DOR\\01_cvs_release\\[IN2] Discovery 1.0\\conf\\in2statistics.prop");
		s = "/home/[IN2] Discovery/libnative/@os.version@-@java.vm.version@-@WRAPPER_BITS@/wrapper/@WRAPPER_ARCH@/file/@log4j.appender.File[QUERY]@-@log4j.appender.File[QUERY].encoding@-@log4j.appender.ConsoleDefault.layout@/end";
		System.out.println(s  + " >>>>>>> vs <<<<<<< " + EnvMapper.getMapValue(s));
	}
}
