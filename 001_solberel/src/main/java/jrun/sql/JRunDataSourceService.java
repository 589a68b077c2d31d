package jrun.sql;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jrun.security.JRunCrypter;

import solberel.kernel.ServiceAdapter;
import solberel.util.ContextUtil;

/**
 * A data source of the server, declared in jrun.xml as the service JRunDataSource-&lt;name&gt;: on
 * start a JRunDataSource for its driver, URL, user name and password is bound in the server's
 * naming under its JNDI name, and unbound on stop. An encrypted password is decrypted by the
 * JRunCrypter class named by encryptionClass.
 */
public class JRunDataSourceService extends ServiceAdapter implements JRunDataSourceServiceMBean
{
    private String jndiName;
    private String driver;
    private String url;
    private String userName;
    private String password;
    private boolean encrypted = false;
    private String encryptionClass;

    public void start() throws Exception
    {
        // The password is held as configured; it is decrypted only here, at each start, with a new
        // crypter instance.
        String pw = password;
        if (encrypted) {
            // encryptionClass must name a JRunCrypter with a no-argument constructor, or start
            // fails.
            pw = ((JRunCrypter)Class.forName(encryptionClass).newInstance()).decrypt(password);
        }
        // rebind replaces any object already bound under the JNDI name.
        ContextUtil.rebind(new InitialContext(), jndiName, new JRunDataSource(driver, url, userName, pw));
    }

    public void stop() throws Exception
    {
        // Stopping twice, or after a failed start, is harmless: a missing binding is ignored.
        try {
            new InitialContext().unbind(jndiName);
        } catch (NamingException e) {
            // already gone
        }
    }

    public String getJNDIName()
    {
        return jndiName;
    }

    public void setJNDIName(String name)
    {
        jndiName = name;
    }

    public String getDriver()
    {
        return driver;
    }

    public void setDriver(String driver)
    {
        this.driver = driver;
    }

    public String getURL()
    {
        return url;
    }

    public void setURL(String url)
    {
        this.url = url;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Returns the password as configured, still encrypted when encryption is on.
     */
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean getEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }

    public String getEncryptionClass()
    {
        return encryptionClass;
    }

    public void setEncryptionClass(String className)
    {
        encryptionClass = className;
    }
}
