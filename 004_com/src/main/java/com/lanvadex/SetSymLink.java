/*
 * Creates a symbolic link at $USER_INSTALL_DIR$/jre that points to $JAVA_HOME$/jre by running ln
 * -s, except in silent installs. Uninstall leaves the link in place.
 */
package com.lanvadex;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;

public class SetSymLink extends CustomCodeAction {

	public void install(InstallerProxy ip)
  	throws InstallException
	{

		try {

			String user_jre = ip.substitute("$USER_INSTALL_DIR$/jre");
			String java_jre = ip.substitute("$JAVA_HOME$/jre");

			String mode = ip.substitute("$INSTALLER_UI$");
			System.out.println("Mode: " + mode);
			
        	// ln -s takes the target first and the link path second.
        	String[] args = {"ln" , "-s" , java_jre, user_jre};

			// This is an exact, case-sensitive match on the UI mode value; every other mode
			// creates the link.
			if (!mode.equals("Silent")){
						Process p = Runtime.getRuntime().exec(args);     
			            p.waitFor();

			}


		} 
		catch (IOException ioe) {
			// A failed launch, such as no ln command on the system, ends the installer JVM with
			// status 1 and prints nothing.
			System.exit(1);
		}
		catch (InterruptedException ire) {
			System.out.println("Interrupted waiting for process: " + ire);
		}

	return;

	}
        public void uninstall(UninstallerProxy ip)
             throws InstallException 
	 {
	 }

	       public String getInstallStatusMessage() {
		 return "Setting Symbolic Link for JRE";
	  }

          public String getUninstallStatusMessage() {
                 return "My Action";
          }

}
