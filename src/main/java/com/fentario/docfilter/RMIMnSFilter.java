/*
 * Remote interface exposing document-to-XML conversion over RMI, either returning the XML as a
 * string or writing it to a given file.
 */
package com.fentario.docfilter;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIMnSFilter extends Remote
{
  /** 외부 문서를 XML로 변환하는 RMI.*/
  public String docToDORXml_RMI(File srcFile, String szFileExt) throws Exception, RemoteException;
  public boolean docToDORXml_RMI(File srcFile, String szFileExt, File dorxmlFile) throws Exception, RemoteException;
}
