/*
 * Starts the filter server. It reads the home directory from the IN2_HOME system property and
 * loads in2docfilter.ini from its conf folder. It then takes the RMI URL and port from that
 * configuration, creates a registry on that port and binds a new RMIMnSFilterImpl under
 * SERVER_NAME. The configuration must be loaded before getRMIServer and getServerPort are read.
 * Any failure is printed, and main returns.
 */
package com.fentario.docfilter;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RMIMnSFilterServer
{
  public static String SERVER_NAME      = "dorm_rmi_mns_filter";
  public static String SERVER_IP        = "127.0.0.1";
  public static int    SERVER_PORT      = 19901;
  public static String RMI_URL_MNS_FILTER = null;
  private static String  m_szHomeDir = null;

  @SuppressWarnings("all") 
  public static void main(String[] args)
  {
    try
    {
      m_szHomeDir = System.getProperty("IN2_HOME");
      /* 설정파일을 읽어 들임 */
	    DocFilter.setConfigFile(new File(new File(m_szHomeDir, "conf").getCanonicalPath(), "in2docfilter.ini"));
        
        RMI_URL_MNS_FILTER = DocFilter.getRMIServer();
        // Overwrites the 19901 default, so the registry below listens on the configured port.
        SERVER_PORT = DocFilter.getServerPort();

        Registry registry = LocateRegistry.createRegistry(SERVER_PORT);
        RMIMnSFilterImpl rmi_filter = new RMIMnSFilterImpl();
        registry.rebind(SERVER_NAME, rmi_filter);
        System.out.println("RMI Loaded : " + RMI_URL_MNS_FILTER);
        System.out.println("[IN2] MnS Filter server ready on Port " + SERVER_PORT);
	      DocFilter.setRMIServerInfo(RMI_URL_MNS_FILTER);
    }
    catch (Exception ce)
    {
	    ce.printStackTrace();
    }
  }

	public static void closeMain()
	{
		return;
	}
}
