/*
 * Starts five threads at once, each with its own ExcelParser, over the same file or directory
 * named by argv[0]. Each thread adds its id to the output name, so thread 3 writes a.xls[3].xml
 * and no two threads write the same file.
 */
package com.fentario.docfilter.xls;

import java.io.File;

public class ExcelParserThreadTest extends Thread
{
	private int id;
	private String fileName;
	
	public ExcelParserThreadTest(int id,String fileName)
	{
		this.id = id;
		this.fileName = fileName;
	}
	
	public void run()
	{
		System.out.println("Thread ( " + this.id + " ) start");
		
		// Each thread gets its own parser because parsing state is kept in fields.
		ExcelParser parser = new ExcelParser();
		
		File inputFile = new File(fileName);
		File[] files;
		if(inputFile.isDirectory())
		{
			files = inputFile.listFiles();
		}
		else
		{
			files = new File[]{inputFile};
		}
		
		for(int i=0 ; i < files.length ; i++)
		{
			try
			{
				if((parser.xls2xml(files[i].getAbsolutePath(),files[i] + "[" + this.id + "]" + ".xml")))
				{	
					System.out.println("(" + this.id + ") xls => xml..........success");
				}
				else
				{	
					System.out.println("(" + this.id + ") xls => xml..........fail");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		System.out.println("Thread ( " + this.id + " ) end");
		
	}

	public static void main(String[] argv)
	{
		for (int i = 0 ; i < 5 ; i++)
		{
			ExcelParserThreadTest test = new ExcelParserThreadTest(i,argv[0]);
			test.start();
		}
	}
}
