/*
 * Runs Swing's HTML parser over a document and keeps what the parse produced: the output text plus
 * a title, summary, links, metadata and base URL held on one shared handler. getReader resets that
 * handler onto a fresh buffer, runs the parse and returns the buffered text as a Reader. The
 * getters only read what the most recent getReader call left behind, so call them after it.
 */
package com.fentario.docfilter.html;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditorHandler extends HTMLEditorKit
{
    /**
     * Obtained from HTMLEditorKit.getParser when the object is built, and reused for every parse.
     */
    HTMLEditorKit.Parser parser = getParser();
    Handler handler;
    
    public HTMLEditorHandler(boolean clinks)
    {
        handler = new Handler(clinks);
    }
    public String getBaseURL()
    {
        return handler.baseURL;
    }
    
    public Vector getLinks()
    {
        return handler.links;
    }
    
    public Hashtable getMeta()
    {
        return handler.meta;
    }
    
    /**
     * InputStreamReader without a charset decodes bytes with the platform default charset.
     */
    public Reader getReader(InputStream input, String baseURL) throws IOException
    {
        return getReader(new BufferedReader(new InputStreamReader(input)),baseURL);
    }
    
    public Reader getReader(Reader input, String baseURL) throws IOException
    {
        
        StringWriter writer = new StringWriter(16384);
        // Resetting first keeps output and state from an earlier parse out of this one.
        handler.reset(writer);
        handler.baseURL = baseURL;
        // Passing true makes the parser ignore any charset declared inside the document.
        parser.parse(input,handler,true);
        input.close();
        return new StringReader(writer.toString());
    }
    
    public String getSummary()
    {
        return handler.summary;
    }
    
    public String getTitle()
    {
        return handler.title;
    }
    
    /**
     * Takes a file path as args[0], then prints the title, the summary and each output character
     * on its own line.
     */
    public static void main(String args[])
    {
        try
        {
            InputStreamReader input = new InputStreamReader(new FileInputStream(args[0]));
            System.out.println("Opening...");
            HTMLEditorHandler editorHandler = new HTMLEditorHandler(false);
            System.out.println("Parsing...");
            Reader reader = editorHandler.getReader(input, null);
            System.out.println("T: "+editorHandler.getTitle());
            System.out.println("S: "+editorHandler.getSummary());
            int ch = reader.read();
            while(ch != -1)
            {
                System.out.println((char)ch+"");
                ch = reader.read();
            }
        }
        catch(IOException e)
        {
            System.out.println("" + e);
        }
    }
    
}
