/*
 * Client-side RMI stub for RMIMnSFilter. Each call packs its arguments into an Object array. It
 * passes that array to the RemoteRef given at construction, along with a reflected Method and a
 * long that identifies the overload. The RemoteRef carries the call to the bound server object and
 * returns its result as an Object, which is cast to the declared return type. The static block
 * resolves both overloads once, when the class loads; if either is missing from the interface,
 * loading fails with NoSuchMethodError.
 */
package com.fentario.docfilter;

import java.io.File;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIMnSFilterImpl_Stub
    extends RemoteStub
    implements RMIMnSFilter, Remote
{
  private static final long serialVersionUID = 2;

  /**
   * Reflected handles for the two-argument and three-argument overloads; RemoteRef.invoke receives
   * these to name the remote method.
   */
  private static Method $method_docToDORXml_RMI_0;
  private static Method $method_docToDORXml_RMI_1;

  static {
    try {
      $method_docToDORXml_RMI_0 = com.fentario.docfilter.RMIMnSFilter.class.getMethod("docToDORXml_RMI", new java.lang.Class[] {java.io.File.class, java.lang.String.class});
      $method_docToDORXml_RMI_1= com.fentario.docfilter.RMIMnSFilter.class.getMethod("docToDORXml_RMI", new java.lang.Class[] {java.io.File.class, java.lang.String.class, java.io.File.class});
    } catch (java.lang.NoSuchMethodException e) {
      throw new java.lang.NoSuchMethodError(
          "stub class initialization failed");
    }
  }

  // constructors
  public RMIMnSFilterImpl_Stub(RemoteRef ref)
  {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of docToDORXml_RMI(File, String)
  public String docToDORXml_RMI(java.io.File $param_File_srcFile, String $param_String_szFileExt)
      throws java.lang.Exception, java.rmi.RemoteException
  {
    try {
      // The long argument identifies this overload to the server side, so it is tied to this exact
      // parameter list.
      Object $result = ref.invoke(this, $method_docToDORXml_RMI_0, new java.lang.Object[] {$param_File_srcFile, $param_String_szFileExt}, 7156241839180617493L);
      return ((String) $result);
    } catch (java.lang.RuntimeException e) {
      // Each catch clause rethrows unchanged, so callers see exactly the exception raised by the
      // remote call.
      throw e;
    } catch (java.rmi.RemoteException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw e;
    }
  }
  public boolean docToDORXml_RMI(File $param_File_srcFile, String $param_String_szFileExt, File $param_File_dorxmlFile) throws Exception, RemoteException
  {
		try
		{
			Object $result = ref.invoke(this, $method_docToDORXml_RMI_1, new java.lang.Object[] {$param_File_srcFile, $param_String_szFileExt, $param_File_dorxmlFile}, -6016794817709043982L);
			// The remote boolean arrives boxed; a null result would throw NullPointerException
			// here when unboxed.
			return ((Boolean) $result).booleanValue();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw e;
		}
  }
}
