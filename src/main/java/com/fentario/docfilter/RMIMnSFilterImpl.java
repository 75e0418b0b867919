/*
 * Server-side RMI object that forwards each call unchanged to DocFilter's static conversion
 * methods. The constructor exports it through UnicastRemoteObject and then calls init, which does
 * nothing.
 */
package com.fentario.docfilter;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RMIMnSFilterImpl extends UnicastRemoteObject implements RMIMnSFilter
{
  final static long serialVersionUID = 0L;
  
  public RMIMnSFilterImpl() throws Exception
  {
    super();
    init();
  }
  
  public void init()
  {
    return;
  }
  
  public String docToDORXml_RMI(File srcFile, String szFileExt)  throws Exception, RemoteException
  {
    return(DocFilter.docToDORXml(srcFile, szFileExt));
  }

  public boolean docToDORXml_RMI(File docFile, String szFileExt, File dorxmlFile)  throws Exception, RemoteException
  {
    return(DocFilter.docToDORXml(docFile, szFileExt, dorxmlFile));
  }
}
