/*
 * Each getter and setter pair is one attribute that the data source service reads when it starts,
 * so a change takes effect at the next start.
 */
package jrun.sql;

import solberel.kernel.ServiceMBean;

/**
 * The management interface of a data source service.
 */
public interface JRunDataSourceServiceMBean extends ServiceMBean
{
    public String getJNDIName();

    public void setJNDIName(String name);

    public String getDriver();

    public void setDriver(String driver);

    public String getURL();

    public void setURL(String url);

    public String getUserName();

    public void setUserName(String userName);

    public String getPassword();

    public void setPassword(String password);

    /**
     * When true, the password attribute holds cipher text that the class named by the encryption
     * class attribute decrypts at start.
     */
    public boolean getEncrypted();

    public void setEncrypted(boolean encrypted);

    public String getEncryptionClass();

    public void setEncryptionClass(String className);
}
