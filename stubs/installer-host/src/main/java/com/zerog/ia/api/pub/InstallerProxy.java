// Stand-in for the installer host's InstallerProxy: custom code's view of the installer variables,
// of the host services (getService) and of the custom code properties (getValue), which are read
// from customcode.properties on the classpath.
package com.zerog.ia.api.pub;

import com.zerog.ia.installer.InstallPiece;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class InstallerProxy {

    private static Properties values;

    private Hashtable services = new Hashtable();

    public String substitute(String s) {
        return InstallPiece.variableManager.substitute(s);
    }

    public void setVariable(String name, Object value) {
        InstallPiece.variableManager.setVariable(name, value);
    }

    public Object getVariable(String name) {
        return InstallPiece.variableManager.getVariable(name);
    }

    public void addService(Class type, Object service) {
        services.put(type, service);
    }

    public Object getService(Class type) {
        return services.get(type);
    }

    /**
     * A custom code property; an absent key gives "".
     */
    public String getValue(String key) {
        synchronized (InstallerProxy.class) {
            if (values == null) {
                values = new Properties();
                InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("customcode.properties");
                try {
                    if (in != null) {
                        values.load(in);
                        in.close();
                    }
                } catch (IOException e) {
                    System.err.println("customcode.properties: " + e);
                }
            }
        }
        return values.getProperty(key, "");
    }
}
