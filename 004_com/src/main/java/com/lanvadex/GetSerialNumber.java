/*
 * Runs a helper jar in a separate Java process, which writes its results to serial.txt in the
 * installer temp directory, then copies the six lines of that file into installer variables for
 * later steps. Paths and the return variable come from installer substitution. The child must
 * finish before the file is opened. Uninstall does nothing.
 */
package com.lanvadex;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class GetSerialNumber extends CustomCodeAction
{

public void install(InstallerProxy ip)
  throws InstallException
{

	try {

		System.out.println("Calling GetSerialNumber...");

		// The child is told to write to this path, and the same path is read back after it exits.
		String serialFile = ip.substitute("$INSTALLER_TEMP_DIR$/serial.txt");
		

		String javaExe = ip.substitute("$JAVA_EXECUTABLE$");
		System.out.println("JavaExe: " + javaExe);
		
		String jVersion=System.getProperty("java.version");
		System.out.println("Java version: " + jVersion);
		
		String instutilJarFile = ip.substitute("$INSTALLER_TEMP_DIR$/instutil.jar");
		System.out.println("InstUtilJarFile: " + instutilJarFile);
		
		String rVar = ip.substitute("$RETURN_VARIABLE$");
		System.out.println("RETURN_VARIABLE:" +rVar);

      // The array form of exec passes each element as one argument with no shell splitting, so
      // paths with spaces stay intact. The order is java, -jar, jar, output file, return variable.
      String[] args = {javaExe , "-jar", instutilJarFile, serialFile, rVar};
      
		Process p = Runtime.getRuntime().exec(args);
		// The file is opened only after this returns. The child's exit value is not looked at, so
		// only the file content decides the outcome.
		p.waitFor();

		// obtain the return variables
		BufferedReader reader = new BufferedReader(new FileReader(serialFile));
		
    	// The helper writes the lines in this fixed order: valid, upgrade, upgrade-valid, eval,
    	// eval code, type. readLine gives null for any line past the end of a short file.
    	String isvalid = reader.readLine();
    	String isupgrade = reader.readLine();
		String isupgradevalid = reader.readLine();
		String iseval = reader.readLine();
	   String evalcode = reader.readLine();
	   String type = reader.readLine();
		
		// turn them into variables that can be used in the product installer
    	ip.setVariable("$IS_VALID$",isvalid);
    	ip.setVariable("$IS_UPGRADE$",isupgrade);		
    	ip.setVariable("$IS_UPGRADEVALID$",isupgradevalid);		
    	ip.setVariable("$IS_EVAL$",iseval);		
    	ip.setVariable("$EVALCODE$",evalcode);
    	ip.setVariable("$TYPE$",type);

    	// now substitute the output variables to print them all out
	// (for debugging purposes only)
    	String IS_UPGRADE = ip.substitute("$IS_UPGRADE$");
		String IS_VALID = ip.substitute("$IS_VALID$");
		String IS_UPGRADEVALID = ip.substitute("$$IS_UPGRADEVALID$");
		String IS_EVAL = ip.substitute("$IS_EVAL$");
		String EVALCODE = ip.substitute("$EVALCODE$");
		String TYPE = ip.substitute("$TYPE$");


  		// Only $IS_UPGRADE$ is echoed back from the installer variable itself, which shows that
  		// setVariable took effect. The next four lines print raw file values.
  		System.out.println("$IS_UPGRADE$: " + IS_UPGRADE); 
  		System.out.println("line from serialfile (isvalid): " + isvalid);
  		System.out.println("line from serialfile (isupgrade): " + isupgrade);
  		System.out.println("line from serialfile (isUpgradeValid):" + isupgradevalid);
  		System.out.println("line from serialfile (isEval): " + iseval);
  		System.out.println("line from serialfile (EvalCode): " + EVALCODE);
  		System.out.println("line from serialfile (EvalCode): " + TYPE);

	}
	catch (IOException ioe) {
		// Any IOException ends up here, including a failed launch or a missing result file, and it
		// ends the whole installer JVM with status 1.
		System.out.println("Exception in ip.substitute: " + ioe );
		System.exit(1);
	}
	catch (InterruptedException ire) {
		// An interrupt during waitFor skips the file read, so none of the six variables are set,
		// and install still returns normally.
		System.out.println("Interrupted waiting for process: " + ire);
	}

	return;
}	

public void uninstall(UninstallerProxy up)
    throws InstallException {

return;
}

	public String getInstallStatusMessage() {
		return "My Action";
	}

	public String getUninstallStatusMessage() {
		return "My Action";
	}
	

	
}
