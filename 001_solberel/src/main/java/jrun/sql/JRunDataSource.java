/*
 * A JDBC data source with no pooling: each getConnection call loads the named driver class, if
 * any, and asks DriverManager for a new connection. It uses either the stored URL and credentials
 * or the ones passed in. The class is serializable so it can be bound in naming, but its log
 * writer is not carried along.
 */
package jrun.sql;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source bound in the server's naming: each connection is opened through the JDBC driver
 * with the URL, user name and password it was given.
 */
public class JRunDataSource implements DataSource, Serializable
{
    private String driver;
    private String url;
    private String userName;
    private String password;
    private int loginTimeout;
    /**
     * Transient, so after deserialization the writer is null until set again.
     */
    private transient PrintWriter logWriter;

    public JRunDataSource(String driver, String url, String userName, String password)
    {
        this.driver = driver;
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    public Connection getConnection() throws SQLException
    {
        // The no-argument form uses the user name and password given to the constructor.
        return getConnection(userName, password);
    }

    public Connection getConnection(String user, String pass) throws SQLException
    {
        // Loading the class lets a driver register itself with DriverManager; with no driver name,
        // DriverManager must already know a driver for the URL.
        if (driver != null && driver.length() > 0) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                // A missing driver class surfaces as an SQLException with the original exception
                // as its cause.
                throw new SQLException(e.toString(), e);
            }
        }
        return DriverManager.getConnection(url, user, pass);
    }

    public PrintWriter getLogWriter()
    {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out)
    {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds)
    {
        loginTimeout = seconds;
    }

    public int getLoginTimeout()
    {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public Object unwrap(Class iface) throws SQLException
    {
        // Only this object itself can be returned; any interface it does not implement gives an
        // SQLException naming that interface.
        if (iface.isInstance(this)) {
            return this;
        }
        throw new SQLException(iface.getName());
    }

    public boolean isWrapperFor(Class iface)
    {
        return iface.isInstance(this);
    }
}
