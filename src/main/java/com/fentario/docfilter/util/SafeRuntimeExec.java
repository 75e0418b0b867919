/*
 * Runs an external command on a separate thread under a timeout and returns its exit code. Each
 * executeProgram overload fills the fields of a fresh instance, starts it, and polls from the
 * calling thread. run launches the process, copies its standard output and standard error to
 * System.out, waits for it to end and records the exit value in the volatile m_iRetVal. On timeout
 * or interruption the process is destroyed if it has been started, and -1 is returned. An
 * exception inside run also leaves -1.
 */
package com.fentario.docfilter.util;

import java.io.File;
import java.io.IOException;

public class SafeRuntimeExec extends Thread {
	    
	/**
	 * EXEC_TYPE_3 passes m_cmdarray as separate arguments. Any other type passes m_szCommand as
	 * one string, which Runtime.exec splits on whitespace.
	 */
	private static final int EXEC_TYPE_1 = 1;
	private static final int EXEC_TYPE_3 = 3;
    private int m_execType = EXEC_TYPE_1;
    private String[] m_cmdarray = null;
    /**
     * Under Runtime.exec, a null m_envp inherits this process's environment and a null m_dir its
     * working directory.
     */
    private String[] m_envp = null;
    private java.io.File m_dir = null;
    
    private String m_szCommand = null;
    /**
     * Volatile because executeProgram reads it from the calling thread while run writes it.
     */
    private volatile int m_iRetVal = -1;
    protected volatile Process m_p = null;
    public SafeRuntimeExec(){
    }
    
    public void run() {
    	// Reset first so that each failure path below leaves -1.
    	m_iRetVal=-1;
        try {
            Runtime t = Runtime.getRuntime();
            if (t==null)
                return;
            
           if (m_execType==EXEC_TYPE_3)
        		m_p = t.exec(m_cmdarray,m_envp,m_dir);
           else 
        	   	m_p = t.exec(m_szCommand,m_envp,m_dir);

            
            byte[] msg = new byte[1024];
            int len;
            // standard error is read on its own thread, so a child that fills it cannot block before closing standard output
            Thread errReader = new Thread(() -> {
            	byte[] emsg = new byte[1024];
            	int elen;
            	try {
            	while (true) {
			elen = m_p.getErrorStream().read(emsg);
			if (elen < 0)
				break;
			System.out.print(new String(emsg, 0, elen));
                }
            	} catch (IOException e) {
            		System.out.println("IOException occurred when reading the error stream of " + m_szCommand + ": " + e.getMessage());
            	}
            });
            errReader.start();
            	while (true) {
			len = m_p.getInputStream().read(msg);
			if (len < 0)
				break;
			System.out.print(new String(msg, 0, len));
                }
            	// Joining the error reader before reading the exit value ensures all of standard
            	// error is printed before m_iRetVal is set.
            	errReader.join();
				m_p.waitFor();
			m_iRetVal=m_p.exitValue();
        }
        catch(SecurityException e)
        {
            System.out.println("SecurityException occurred when executing "+ m_szCommand + ": "+ e.getMessage());
        }
        catch(NullPointerException e)
        {
            System.out.println("NullPointerException  occurred when executing "+ m_szCommand + ": "+ e.getMessage());
        }
        catch(IllegalArgumentException e)
        {
            System.out.println("IllegalArgumentException  occurred when executing "+ m_szCommand + ": "+ e.getMessage());
        }
        catch(java.io.IOException ioe)
        {
            System.out.println("IOException occurred when executing " + m_szCommand + ": "
                              + ioe.getMessage());
        }
        catch(InterruptedException ie)
        {
            System.out.println("InterruptedException occurred when executing " + m_szCommand + ": "
                              + ie.getMessage());
        }
    }

    /**
     * -1 while the process is still running, or when none was started.
     */
    private int getExitValue()
    {
        try {
            return m_p.exitValue();
        }
        catch (IllegalThreadStateException itse) {
            return -1;
        }
        catch (Exception e) {
            return -1;
        }
    }
    
    
    
    /**
     * The timeout becomes 50 ms polls: 10 seconds gives 200 polls. With zero or a negative value
     * there is no wait, so a thread still running returns -1 at once.
     */
    public static int executeProgram(String szCommand,String[] envp, java.io.File dir,int iTimeoutSecond)
    {
        SafeRuntimeExec childThread = new SafeRuntimeExec();
       	childThread.m_execType = EXEC_TYPE_1;
		childThread.m_szCommand = szCommand;
		childThread.m_envp = envp;
		childThread.m_dir = dir;

		childThread.start();
        
        try {
        		// poll every 50 ms until the timeout expires
        		int iwaitfor = iTimeoutSecond * 20;
        		
               	while (childThread.isAlive())
               	{
           				if (!(iwaitfor > 0)) break;
                		--iwaitfor;
                		sleep(50);
				}

                if (childThread.isAlive())
                {
                    if (childThread.m_p != null)
                        childThread.m_p.destroy();
                    childThread.m_iRetVal=-1;
                }
        }
        catch (InterruptedException ie) {
        	System.out.println("InterruptedException Occured : " + ie.getMessage());
        	// Restores the interrupt flag that catching the exception cleared, so callers can
        	// still see it.
        	Thread.currentThread().interrupt();
        	if (childThread.m_p != null)
        		childThread.m_p.destroy();
        	childThread.m_iRetVal=-1;
        }
        
        return childThread.m_iRetVal;
    }
    
    /**
     * Same as the string form, except that the command and its arguments reach Runtime.exec as an
     * array, so no whitespace splitting occurs.
     */
    public static int executeProgram(String[] cmdarray, String[] envp, java.io.File dir,int iTimeoutSecond)
    {
        SafeRuntimeExec childThread = new SafeRuntimeExec();
       	childThread.m_execType = EXEC_TYPE_3;
		childThread.m_cmdarray = cmdarray;
		childThread.m_envp = envp;
		childThread.m_dir = dir;

		childThread.start();
        
        try {
        		// poll every 50 ms until the timeout expires
        		int iwaitfor = iTimeoutSecond * 20;
        		
               	while (childThread.isAlive())
               	{
           				if (!(iwaitfor > 0)) break;
                		--iwaitfor;
                		sleep(50);
				}

                if (childThread.isAlive())
                {
                    if (childThread.m_p != null)
                        childThread.m_p.destroy();
                    childThread.m_iRetVal=-1;
                }
        }
        catch (InterruptedException ie) {
        	System.out.println("InterruptedException Occured : " + ie.getMessage());
        	Thread.currentThread().interrupt();
        	if (childThread.m_p != null)
        		childThread.m_p.destroy();
        	childThread.m_iRetVal=-1;
        }
        
        return childThread.m_iRetVal;
    }
}
