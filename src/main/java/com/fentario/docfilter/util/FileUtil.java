/*
 * Static helpers that move data between files and strings, byte arrays or line lists, rename and
 * delete files with one delayed retry, walk directory trees, and list a folder's names by wildcard
 * or regular expression. Most String-path overloads wrap the path in a File and delegate to the
 * File version. Readers that take no encoding decode with the platform default, and String2File
 * without one writes ISO-8859-1. The only shared state is the three public counters, which
 * getDirInfo adds to and nothing here resets.
 */
package com.fentario.docfilter.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
	
	/**
	 * Walks every ancestor of the path upward and creates any that is missing; the first mkdirs
	 * already builds the whole chain, so later steps mostly find existing folders.
	 */
	public static void makeParentFolder(String filePath) {
		File toTmpFile = new File(filePath);
		while (toTmpFile.getParent() != null) {
			File tmp = new File(toTmpFile.getParent());
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
			toTmpFile = toTmpFile.getParentFile();
		}
	}
	
	/**
	 * Clears the target first so renameTo can succeed, and throws only if the source is absent or
	 * the target survives deletion.
	 */
	public static final void rename(File oldfile, File newfile) throws IOException {
	    if (!oldfile.exists()) {
	        throw new IOException("File " + oldfile + " does not exist ");
	    }
	    if (newfile.exists()) { // Delete target file
	        if (!newfile.delete()) {
	            if (newfile.exists()) {
	                throw new IOException("Cannot delete file " + newfile);
	            }
	        }
	    }
	    if (!oldfile.renameTo(newfile)) {
	        // A failed rename with no target present is retried once after a garbage collection
	        // and a 10 ms pause, then falls back to copying the bytes and deleting the source.
	        if (!newfile.exists()) {
	            // ok, Wait a moment and try again
	            System.gc();
	            try {
	                Thread.sleep(10);
	            } catch (InterruptedException ex) {
	            }
	            if (!oldfile.renameTo(newfile) && !newfile.exists()) {
	                // ok, we try to copy and delete the original file, hoping this will rescue what can be rescued
	                byte[] data = readFileIntoByte(oldfile);
	                writeByteIntoFile(data, newfile);
	                delete(oldfile); 
	            }
	        }

	    }
	}
	
	// writeFile *****************************************
	public static void writeByteIntoFile(byte[] data, File file) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * The buffer is sized from available() and filled by a single read call.
	 */
	public static byte[] readFileIntoByte(File file) throws IOException {
		byte[] buffer = null;
		try (FileInputStream fis = new FileInputStream(file)) {
			buffer = new byte[fis.available()];
			fis.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return buffer;
	}
	
	/**
	 * Same retry pattern as rename; if the second delete also fails, removal is deferred to JVM
	 * exit rather than reported.
	 */
	public static final void delete(File file) {
	    if (!file.exists()) return;

	    if (!file.delete()) {
	        // Wait a moment and try again
	        System.gc();
	        try {
	            Thread.sleep(10);
	        } catch (InterruptedException ex) {
	        }
	        if (!file.delete()) {
	            file.deleteOnExit();
	        }
	    }
	}

	public static String File2String(String fileName, String encoding)
			throws Exception {
		return File2String(new File(fileName), encoding);
	}

	public static String File2String(String fileName, String encoding,
			long MAX_SIZE) throws Exception {
		return File2String(new File(fileName), encoding, MAX_SIZE);
	}
	/**
	 * A limit of 0 means no limit, so the full decoded text is returned.
	 */
	public static String File2String(File fileName, String encoding)
			throws Exception {
		return File2String(fileName, encoding, 0);
	}

	/**
	 * When the file exceeds MAX_SIZE, it rebuilds the text from the DORM-TEXT segments until their
	 * content length reaches the limit, keeping everything before the first segment.
	 */
	public static String File2String(File fileName, String encoding,
			long MAX_SIZE) throws Exception {
		FileInputStream fis = new FileInputStream(fileName);
		byte[] bytes = new byte[(int) fileName.length()];
		fis.read(bytes);
		fis.close();
		String TreadString = new String(bytes, encoding);
		StringBuffer ResultString = new StringBuffer();
		int i, j;
		if (MAX_SIZE == 0 || fileName.length() <= MAX_SIZE) {
			return TreadString;
		} else {
			i = 0;
			for (j = 0; j < TreadString.length(); j++) {
				if (TreadString.charAt(j) == '\n') {
					i++;
				}
			}

			// Allows 48 characters per newline (4 times the 12-character closing tag) as markup
			// overhead; a 1000-byte file with 3 newlines and MAX_SIZE 900 gives 1000 - 144 = 856,
			// so the whole text is returned.
			if (fileName.length() - i * 2 * ("</DORM-TEXT>").length() * 2 <= MAX_SIZE)
				return TreadString;

			int startindex = 0, endindex = 0;
			long tcount = 0;
			startindex = TreadString.indexOf("<DORM-TEXT>", 0);
			if (startindex < 0) // no text lines to cut (e.g. cells of a sheet): the whole text
				return TreadString;
			ResultString.append(TreadString.substring(0, startindex));
			// Only text inside the tags is copied after the prefix, each segment followed by CRLF;
			// material between segments is dropped, and an opening tag with no closing tag makes
			// endindex -1 so substring throws.
			while ((startindex = TreadString.indexOf("<DORM-TEXT>", startindex)) > -1) {
				endindex = TreadString.indexOf("</DORM-TEXT>", startindex);
				ResultString.append("<DORM-TEXT>");
				ResultString.append(TreadString.substring(startindex
						+ "<DORM-TEXT>".length(), endindex));
				ResultString.append("</DORM-TEXT>");
				ResultString.append("\r\n");
				tcount += (endindex - (startindex + "<DORM-TEXT>".length()));
				// The check runs after appending, so the last segment kept can push the total past
				// MAX_SIZE.
				if (tcount >= MAX_SIZE)
					break;
				startindex = endindex + "</DORM-TEXT>".length();
			}
			// Appended on every truncated path, including when the loop ends on the last segment
			// rather than at the limit.
			ResultString.append("</DORM-DOCUMENT-BODY>");
			return ResultString.toString();
		}

	}
	/**
	 * Decodes with the platform default charset, unlike the overloads that take an encoding.
	 */
	public static String File2String(File fileName) throws Exception {

		FileInputStream fis = new FileInputStream(fileName);
		byte[] bytes = new byte[(int) fileName.length()];
		fis.read(bytes);
		fis.close();
		return new String(bytes);
	}
	
	public static String File2String(String fileName) throws Exception {
		return File2String(new File(fileName));
	}
	
	public static void String2File(String text, File file, String enc)
			throws Exception {
		// mkdir creates only the immediate parent, so the folder above it must already exist
		// before FileOutputStream opens the file.
		File filePath = file.getAbsoluteFile().getParentFile();
		if (!filePath.isDirectory()) {
			filePath.mkdir();
		}
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file), enc));
		bw.write(text);
		bw.close();
	}

	public static void String2File(String text, File file) throws Exception {
		String2File(text, file, "ISO-8859-1");
	}
	
	/**
	 * Uses the platform default charset, and println adds a line separator after the text.
	 */
	public static void String2FileNormal(String text, File file)
			throws Exception {
		File filePath = file.getAbsoluteFile().getParentFile();
		if (!filePath.isDirectory()) {
			filePath.mkdir();
		}
		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		PrintWriter out = new PrintWriter(bw);
		out.println(text);

		out.flush();
		out.close();
	}
	
	public static void String2FileNormal(String text, String fileName)
			throws Exception {
		String2FileNormal(text, new File(fileName));
	}

	public static void String2File(String text, String fileName)
			throws Exception {
		String2File(text, new File(fileName), "ISO-8859-1");
	}

	public static void String2File(String text, String fileName, String enc)
			throws Exception {
		String2File(text, new File(fileName), enc);
	}

		/**
		 * Lines are read with the default charset and stored without their terminators, so a
		 * trailing newline adds no empty element.
		 */
		public static ArrayList File2ArrayList(File fileName) throws Exception {
		
			FileInputStream fis = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String strLine = new String();
			ArrayList arr = new ArrayList();
						
			while((strLine = br.readLine()) != null ) {
								
				arr.add(strLine);
				
			}
	
			fis.close();
	
			return arr;
	
		}

		public static byte[] File2ByteArray(String fileName) throws Exception {
			File file = new File(fileName);
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(file));
			byte[] array = new byte[bis.available()];
			bis.read(array);
			bis.close();
			return array;
		}

		public static void ByteArray2File(byte[] array, String fileName)
				throws Exception {
			File file = new File(fileName);
			ByteArray2File(array, file);
		}

		/**
		 * Unlike String2File, this uses mkdirs, so a missing chain of parent folders is built.
		 */
		public static void ByteArray2File(byte[] array, File file)
				throws Exception {
			File filePath = file.getAbsoluteFile().getParentFile();
			if (!filePath.isDirectory()) {
				filePath.mkdirs();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bos.write(array);
			bos.close();
		}

		public static ArrayList File2ArrayList(String fileName)
				throws Exception {
			return File2ArrayList(new File(fileName));
		}

		/**
		 * Joins the lines with CRLF and no trailing terminator; an empty list makes get(count - 1)
		 * throw IndexOutOfBoundsException.
		 */
		public static void ArrayList2File(ArrayList arr, File fileName)
				throws Exception {
			StringBuffer sb = new StringBuffer();
			int count = arr.size();
			int i;

			for (i = 0; i < count - 1; i++) {
				sb.append((String) arr.get(i) + "\r\n");
			}
			sb.append((String) arr.get(count - 1));

			FileUtil.String2File(sb.toString(), fileName, "ISO-8859-1");
		}

		public static void ArrayList2File(ArrayList arr, String fileName)
				throws Exception {
			FileUtil.ArrayList2File(arr, new File(fileName));
		}

		/**
		 * Returns false if any deletion in the tree failed; a plain file path skips the loop and
		 * is deleted directly.
		 */
		public static boolean deleteTree(String szDirName) {
			boolean fSuccess = true;

			File theFile = new File(szDirName);
			if (theFile.isDirectory()) {
				String[] szFiles = theFile.list();
				// 디렉토리가 비어있지 않은 경우 자식 파일들을 재귀적으로 지움
				if (szDirName.endsWith(File.separator))
					szDirName = szDirName.substring(0, szDirName.length() - 1);

				for (int ii = 0; ii < szFiles.length; ii++) {
					// The recursive call comes before && fSuccess so it always runs, and one
					// failed child does not stop the remaining siblings from being deleted.
					fSuccess = deleteTree(szDirName + File.separator + szFiles[ii])
							&& fSuccess;
				}
			}

			// 이제 자식들을 다 지웠으므로 부모 디렉토리도 지움
			fSuccess = theFile.delete() && fSuccess;

			return fSuccess;
		}

		/**
		 * Each line is rewritten with a CRLF ending, including the last line, so mixed or LF
		 * endings come back as CRLF.
		 */
		public static String fileLoad(String FileFullPath, String charType)
				throws IOException, FileNotFoundException,
				UnsupportedEncodingException {
			StringBuffer sb = new StringBuffer();
			BufferedReader f_input = null;

			try {
				f_input = new BufferedReader(new InputStreamReader(
						new FileInputStream(FileFullPath), charType));
				String line;
				while ((line = f_input.readLine()) != null) {
					sb.append(line);
					sb.append("\r\n");
				}
			} finally {
				if (f_input != null) {
					f_input.close();
				}
			}
			return sb.toString();
		}

		public static void fileSave(String FileConts, String FileFullPath,
				String charType) throws IOException {

			BufferedWriter f_output = null;

			try {

				f_output = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(FileFullPath), charType));
				f_output.write(FileConts);
				f_output.flush();

			} finally {
				if (f_output != null) {
					f_output.close();
				}
			}

		}

		/**
		 * Uses the canonical path, so relative parts and links are resolved before building the
		 * file URL.
		 */
		public static URL fileToURL(File file) throws MalformedURLException,
				IOException {
			return new URL("file", "", filenameToURI(file.getCanonicalPath()));
		}

		/**
		 * Drive-letter paths get a leading slash so the URL path is absolute: C:\docs\a.txt
		 * becomes /C:/docs/a.txt.
		 */
		public static String filenameToURI(String str) {
			str = str.replace(File.separatorChar, '/');
			if (str.length() >= 2 && str.charAt(1) == ':') {
				char ch0 = Character.toUpperCase(str.charAt(0));
				if (ch0 >= 'A' && ch0 <= 'Z') {
					str = "/" + str;
				}
			}
			return str;
		}

		/**
		 * Same as fileLoad but with the default charset and LF endings, again with a terminator
		 * after every line.
		 */
		public static String readLines(File file) throws IOException,
				FileNotFoundException {
			StringBuffer sb = new StringBuffer();

			try (FileInputStream fle = new FileInputStream(file);
					InputStreamReader reader = new InputStreamReader(fle);
					BufferedReader input = new BufferedReader(reader)) {
				String nextline;

				while ((nextline = input.readLine()) != null) {
					sb.append(nextline);
					sb.append("\n");
				}
			}

			return sb.toString();
		}

		/**
		 * Each byte 0 to 255 becomes the char with that code, so the result is a one-char-per-byte
		 * string whatever the file's encoding.
		 */
		public static String readBytes(File file) throws IOException,
				FileNotFoundException {

			StringBuffer sb = new StringBuffer();
			try {
				FileInputStream fle = new FileInputStream(file);
				boolean eof = false;
				int count = 0;
				while (!eof) {
					int  byteRead = fle.read();
					char input= (char) byteRead;
					if (byteRead == -1) {
						eof = true;
					} else {
						sb.append(input);
						count++;
					}
				}
				fle.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return sb.toString();
		}

		public static void getDirInfo(String rootPath) throws IOException {
			getDirInfo(new File(rootPath));
		}

		/**
		 * Adds to the static counters below and prints each file's name and length; call order
		 * matters because totals from earlier walks remain in the counters.
		 */
		public static void getDirInfo(File rootFile) throws IOException {
			Directory(rootFile);
		}

		
		/**
		 * Starts at 1 so the root directory passed to getDirInfo is included in the count.
		 */
		public static int DIR_CNT = 1;
		public static int FLE_CNT = 0;
		public static long TOTAL_FLE_SIZE = 0;

		/**
		 * dir must be a listable directory; listFiles returns null otherwise, and the loop then
		 * throws NullPointerException.
		 */
		private static void Directory(File dir) throws IOException,
				FileNotFoundException {

			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					DIR_CNT++;
					Directory(files[i]);
				} else {
					FLE_CNT++;
					TOTAL_FLE_SIZE += files[i].length();
					System.out.println("FILE:" + files[i].getName() + ":"
							+ files[i].length());
				}
			}
		}
		
		/**
		 * Returns the size of the files and directories
		 *
		 * @param file The file or directory to get the size of
		 * @return The size of the file or directory
		 */
		public static long size(final File file) {
			// Regular files return their length, and directories return the recursive sum of their
			// children.
			if (file.isFile()) {
				return file.length();
			}

			final File[] children = file.listFiles();
			long size = 0;

			// A path that is neither a readable directory nor a file gives null children and a
			// size of 0.
			if (children != null) {
				for (int i = 0; i < children.length; ++i) {
					size += size(children[i]);
				}

				return size;
			}
			return size;
		}

		/**
		 * 전체 경로의 하위디렉토리까지 포함한 file갯수 반환
		 *
		 * @param srcDirPath
		 * @return 해당 디렉토리의 전체 파일갯수
		 */
		public static int countFileRecursive(File srcDirPath){
			return countFileRecursive(srcDirPath, 0);
		}
		/**
		 * The running count is passed down and returned back, so each nested call continues the
		 * parent's total; only files are counted, never directories.
		 */
		private static int countFileRecursive(File srcDirPath, int count){
			File[] srcFiles;
			srcFiles = srcDirPath.listFiles();
			for (int i = 0; i < srcFiles.length; i++) {
				if (srcFiles[i].isDirectory()) {
					count = countFileRecursive(srcFiles[i], count);
				} else {
					count += 1;
				}
						
			}
			return count;	
		}

		
		/**
		 * Returns the canonical path with a separator appended, so callers can concatenate a file
		 * name directly; a missing path throws.
		 */
		public static String getPathChk(String filePath) throws IOException {
			String retValue = filePath;
			File temp = new File(filePath);
			if (temp.exists()) {
				retValue = temp.getCanonicalPath() + File.separator;
			} else {
				throw new IOException("it's not exist");
			}
			return retValue;
		}
		
	/**
	 * A null or empty pattern becomes "*", whose empty prefix matches every name; "*.txt" matches
	 * by suffix, "rep*" by prefix, and anything else as a full regular expression.
	 */
	public static ArrayList<String> getFilePathList(String dirPath, String regex) {
		ArrayList<String> filePath = new ArrayList<String>();
		File dir = new File(dirPath);
		// dir.list() returns null for a missing or unreadable folder, and the for loop then throws
		// NullPointerException.
		String[] sfilelist = dir.list();
		if (regex==null || regex.equals("")){	//regex is null
			regex ="*";
		}
		// wildcard patterns are matched by prefix/suffix and are not valid regular expressions
		Pattern p = (regex.endsWith("*") || regex.startsWith("*")) ? null : Pattern.compile(regex);
		
		for (String filpath : sfilelist) {
			File fname = new File(filpath);
			if (regex.endsWith("*")){
				if (fname.getName().startsWith(regex.substring(0, regex.length()-1))){
					// Results are joined with "/" regardless of platform separator.
					filePath.add(dirPath + "/" + fname.getName());
				}	
			}else if(regex.startsWith("*")){
				if(fname.getName().endsWith(regex.substring(1))){
					filePath.add(dirPath + "/" + fname.getName());
				}
			}else {		//regex
				Matcher m = p.matcher(fname.getName());
				if (m.matches()){
					try {
						filePath.add(dirPath + "/" + fname.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}

		return filePath;

	}
	
	/**
	 * Filters exactly like getFilePathList but collects bare names, which sortedStringList orders
	 * and prefixes with dirPath.
	 */
	public static ArrayList<String> getFilePathListSorted(String dirPath, String regex) {
		ArrayList<String> fileNAme = new ArrayList<String>();
		File dir = new File(dirPath);
		String[] sfilelist = dir.list();
		if (regex==null || regex.equals("")){	//regex is null
			regex ="*";
		}
		// wildcard patterns are matched by prefix/suffix and are not valid regular expressions
		Pattern p = (regex.endsWith("*") || regex.startsWith("*")) ? null : Pattern.compile(regex);
		
		for (String filpath : sfilelist) {
			File fname = new File(filpath);
			if (regex.endsWith("*")){
				if (fname.getName().startsWith(regex.substring(0, regex.length()-1))){
					fileNAme.add(fname.getName());
				}	
			}else if(regex.startsWith("*")){
				if(fname.getName().endsWith(regex.substring(1))){
					fileNAme.add(fname.getName());
				}
			}else {		//regex
				Matcher m = p.matcher(fname.getName());
				if (m.matches()){
					try {
						fileNAme.add(fname.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		//디렉토리명에 "/"표시필요
		return sortedStringList(fileNAme, dirPath);

	}
	
	/**
	 * Orders names by the first run of digits in each name, so "b2.txt" (key 0000000002b2.txt)
	 * comes before "a10.txt" (key 0000000010a10.txt).
	 */
	private static ArrayList<String> sortedStringList(ArrayList<String>source, String dirPath){
		ArrayList<String> targetList = new ArrayList<String>();
		// key: first number of the name (-1 when it has none), then the name, so that no name is lost
		SortedMap<String, String> sm = new TreeMap<String, String>();
		Pattern p = Pattern.compile("[0-9]+");
		for (String str : source){
			Matcher m = p.matcher(str);
			// A name with no digits is keyed with "-000000001", and since '-' sorts before '0'
			// those names come first; a digit run beyond int range makes parseInt throw
			// NumberFormatException.
			sm.put(String.format("%010d", m.find() ? Integer.parseInt(m.group()) : -1) + str, str);
		}
			
		// TreeMap iterates keys in ascending order, and because the name is part of each key, two
		// names with the same number both remain.
		Iterator<String> it = sm.keySet().iterator();
		while (it.hasNext()){
			String num = it.next();
			targetList.add(dirPath + "/" + sm.get(num));
		}
		
		return targetList;
	}

}
