/*
 * Collects text and header data from an HTML document as the Swing HTML parser reports it through
 * callbacks. Start and end tags switch flags that mark whether text lies inside the title, the
 * body or a script. handleText trims each text run and routes it to a capped title, a capped
 * summary and the writer. Every tag callback calls writeSpace, so text runs separated by tags get
 * one space between them. base and meta tags fill baseURL and the meta table, and when clinks is
 * set the href of each start tag is gathered in links. reset clears all of this state and sets the
 * writer, so it is called before each document.
 */
package com.fentario.docfilter.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class Handler extends HTMLEditorKit.ParserCallback
{
    /**
     * Caps in characters: once a cap is passed, the text is cut to the cap and "..." is appended,
     * so a stored title can reach 67 characters and a summary 131.
     */
    final int MAX_TITLE = 64;
    final int MAX_SUMMARY = 128;    
    
    Writer writer;
    String title;
    String summary;
    String baseURL;        
    
    boolean titleI;
    boolean bodyI;
    boolean scriptI;    
    /**
     * spaceB and spaceT are true while the body or title is still empty or already ends in a
     * space, so writeSpace adds at most one space between text runs.
     */
    boolean spaceB;
    boolean spaceT;
    boolean clinks;    
    Hashtable meta;
    Vector links;
    
    public Handler(boolean clinks)
    {
        reset(null);
        this.clinks = clinks;
    }
    public void reset(Writer writer)
    {
        this.writer = writer;
        title = "";
        summary = "";
        baseURL = "";
        bodyI = false;
        titleI = false;
        scriptI = false;

        spaceT = true;
        spaceB = true;
        meta = new Hashtable();
        links = new Vector();
    }
    public void handleSimpleTag(HTML.Tag tag,
    MutableAttributeSet attributes,
    int pos)
    {
        if(tag == HTML.Tag.BASE)
        {
            Object href = attributes.getAttribute("href");
            if(href != null)
                baseURL = href.toString();
        }
        else
        if(tag == HTML.Tag.META)
        {
            // A meta tag is kept only if it has content. It is keyed by its name, or else by
            // "http-equiv:" plus its http-equiv value, and a repeated key keeps the last content.
            Object content = attributes.getAttribute("content");
            if(content != null)
            {
                Object name = attributes.getAttribute("name");
                if(name != null)
                    meta.put(name.toString(), content.toString());
                else
                {
                    name = attributes.getAttribute("http-equiv");
                    if(name != null)
                        meta.put("http-equiv:" + name.toString(), content.toString());
                }
            }
        }
        writeSpace();
    }
    public void handleStartTag(HTML.Tag tag,
    MutableAttributeSet attributes,
    int pos)
    {
        if(tag == HTML.Tag.TITLE)
        {
            titleI = true;
        }
        else
        if(tag == HTML.Tag.BODY)
        {
            bodyI = true;
        }
        else
        if(tag == HTML.Tag.SCRIPT)
        {
            scriptI = true;
        }
        if(clinks)
        {
            // Any start tag with an href counts, not only anchors; base arrives as a simple tag
            // and so is not gathered here.
            Object val = attributes == null ? null : attributes.getAttribute("href");
            if(val != null)
                links.addElement(val.toString());
        }
        writeSpace();
    }
    
    public void handleText(char data[], int pos)
    {
        write(new String(data));
    }
    
    public void handleEndTag(HTML.Tag tag,
    int pos)
    {
        if(tag == HTML.Tag.TITLE)
        {
            titleI = false;
        }
        else
        if(tag == HTML.Tag.BODY)
        {
            bodyI = false;
        }
        else
        if(tag == HTML.Tag.SCRIPT)
        {
            scriptI = false;
        }
        writeSpace();
    }
    
    public void handleError(String errorMsg, int pos)
    {
    }
    
    void writeTitle(String s)
    {
        // Example: a 60-character title given "abcdefghij" grows to 70 characters and is cut to 64
        // plus "...". At 67 characters it then refuses all later text.
        if(title.length() < MAX_TITLE)
        {
            title += s;
            if(title.length() > MAX_TITLE)
                title = title.substring(0, MAX_TITLE) + "...";
            spaceT = false;
        }
    }
    
    void writeBody(String s)
    {
        // Script text is left out of both the summary and the writer, and spaceB stays unchanged.
        if(scriptI)
            return;
        if(summary.length() < MAX_SUMMARY)
        {
            summary += s;
            if(summary.length() > MAX_SUMMARY)
                summary = summary.substring(0, MAX_SUMMARY) + "...";
        }
        // The writer gets every body run in full, even after the summary is capped; write errors
        // are ignored.
        try
        {
            writer.write(s);
        }
        catch(IOException e) { }
        spaceB = false;
    }
    
    void write(String s)
    {
        s = s.trim();
        if(s.length() == 0)
            return;
        // Text inside both a title and a body goes to both.
        if(titleI)
            writeTitle(s);
        if(bodyI)
            writeBody(s);
    }
    
    void writeSpace()
    {
        if(!spaceB)
        {
            writeBody(" ");            
            // Set after writeBody, because writeBody clears the flag.
            spaceB = true;
        }
        if(!spaceT)
        {
            writeTitle(" ");
            spaceT = true;
        }
    }
}
