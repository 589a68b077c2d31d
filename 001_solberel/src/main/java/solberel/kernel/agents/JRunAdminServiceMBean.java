package solberel.kernel.agents;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.RuntimeOperationsException;

import solberel.kernel.ServiceMBean;

/*
 * Service for Remote Server Administration used by agent
 * 
 */
public interface JRunAdminServiceMBean extends ServiceMBean {

	/**
	 * Fixed name string of this service, shared by implementations and callers through the
	 * interface.
	 */
	public static final String OBJECT_NAME = "JRunAdminService";

	/**
	   * Access the MBeanServer on the machine this remote service is running on
	   */
	public Object invoke(ObjectName name, String methodName, Object[] args,
			String[] argTypes) throws Exception;

	/**
	 * The JMX-style members below take the same arguments as the MBeanServer methods of the same
	 * names, but declare Exception, so any failure can reach the caller.
	 */
	public Object getAttribute(ObjectName name, String attributeName)
			throws Exception;

	/**
	 * Declared to return List; an AttributeList is itself a List, so one can be returned here.
	 */
	public List getAttributes(ObjectName name, String[] attributeNames)
			throws Exception;

	public void setAttribute(ObjectName name, Attribute attribute)
			throws Exception;

	public void setAttributes(ObjectName name, AttributeList attributes)
			throws Exception;

	public Set queryMBeans(ObjectName pattern, QueryExp query) throws Exception;

	public MBeanInfo getMBeanInfo(ObjectName name) throws Exception;

	/**
	 * The only member of this group whose exception is unchecked, so callers are not forced to
	 * catch it.
	 */
	public boolean isRegistered(ObjectName name)
			throws RuntimeOperationsException;

	/**
	 * method which, for the machine the agent is running on, returns a list of
	 * file system root directories that can be browsed
	 */
	public String[] listRoots() throws IOException;

	/**
	 * Overload of listRoots that takes a limit in milliseconds.
	 */
	public String[] listRoots(long millisTimeout) throws IOException;

	/**
	 * The file methods below take a server name alongside the path; fileToURL further down takes a
	 * path only.
	 */
	public String getAbsolutePath(String serverName, String path)
			throws IOException;

	public boolean pathExists(String serverName, String path)
			throws IOException;

	public boolean isDirectory(String serverName, String path)
			throws IOException;

	public String getFileName(String serverName, String path)
			throws IOException;

	public String getParentFile(String serverName, String path)
			throws IOException;

	public String[] listFiles(String serverName, String path)
			throws IOException;

	public long lastModified(String serverName, String path)
			throws IOException;

	public long fileLength(String serverName, String path)
			throws IOException;

	/**
	 * FileNotFoundException is a subclass of IOException, so a caller catching IOException for the
	 * neighbouring methods also covers this one.
	 */
	public String[] listReadOnlyFiles(String serverName, String path)
			throws FileNotFoundException;

	public URL fileToURL(String filePath)
			throws MalformedURLException;

	/**
	 * method that, for the machine the agent is running on, returns a list of
	 * the names of the servers defined there.
	 * 
	 */
	public List listServers() throws Exception;

	/**
	 * Declares no checked exception, unlike listServers.
	 */
	public String getServerPath(String serverName);

	/**
	 * method to create a new JRun server from a named template.
	 * 
	 * @param newServerName
	 *            String containing the name of the new JRun server directory to
	 *            create.
	 * @param newServerPath
	 *            String containing the path in which to create the new JRun
	 *            server.
	 * @param templateName
	 *            String containing the name of the template directory on which
	 *            to base the new server.
	 */
	public void createServer(String newServerName, String newServerPath,
			String templateName) throws Exception;

	/**
	 * method that adds a server
	 * 
	 * @param serverName
	 *            String containing the name of the server.
	 * @param serverPath
	 *            String containing the path of the server.
	 */
	public void addServer(String serverName, String serverPath)
			throws Exception;

	/**
	 * method that deletes a server.
	 * 
	 * @param serverName
	 *            String which is the server name of the server to delete
	 * @param purge
	 *            boolean if true, the directory in which the server was
	 *            created is deleted as well.
	 */
	public void deleteServer(String serverName, boolean purge) throws Exception;

	/**
	 * method that returns server metadata
	 * 
	 * @param metaDataAttributeName
	 *            str indicating the attribute name of the metadata. pass in an
	 *            empty string if all attributes are requested.
	 */
	public String getServerMetadataAttribute(String serverName,
			String metaDataAttributeName) throws Exception;

	/**
	 * method that sets server metadata
	 * 
	 * @param key
	 *            str indicating the attribute name
	 * @param value
	 *            the value you want to assign to the attribute name.
	 */
	public void setServerMetadataAttribute(String serverName, String key,
			String value) throws Exception;

	/**
	 * The JVM config pair is keyed by property name only, with no server argument, unlike the
	 * offline JNDI pair below.
	 */
	public String getJVMConfigProperty(String key) throws Exception;

	public void setJVMConfigProperty(String key, String value) throws Exception;

	public String getOfflineJNDIProperty(String serverName, String property)
			throws Exception;

	public void setOfflineJNDIProperty(String serverName, String property,
			String value) throws Exception;

	public int[] listServerPortsUsed(String serverName) throws Exception;

	/**
	 * method that returns a list of services for a specified server defined
	 * offline. Offline in this context means that the server is not running.
	 */
	public List getOfflineServices(String serverName,
			String servicePath, String classname,
			boolean recurseServices) throws Exception;

	public String getOfflineServiceProperty(String serverName, String servicePath,
			String attribute) throws Exception;

	public void setOfflineServiceProperty(String serverName, String servicePath,
			String attribute, String value) throws Exception;

	/**
	 * The add, remove and remove-all methods change an attribute one value at a time, while the
	 * get and set pair above reads or writes a single value.
	 */
	public void addOfflineServicePropertyValue(String serverName,
			String servicePath, String attribute, String value)
			throws Exception;

	public void removeOfflineServicePropertyValue(String serverName,
			String servicePath, String attribute, String value)
			throws Exception;

	public void removeAllOfflineServicePropertyValues(String serverName,
			String servicePath, String attribute) throws Exception;

	public List getOfflineServicePropertyValues(String serverName,
			String servicePath, String attribute) throws Exception;

	/**
	 * method that creates a service
	 */
	public void createService(String parentServicePath, String className,
			String name, HashMap attributes)
			throws Exception;

	/**
	 * method that removes a service
	 */
	public void removeService(String servicePath) throws Exception;

	public void startServer(String serverName) throws Exception;

	public void stopServer(String serverName) throws Exception;

	public void restartServer(String serverName) throws Exception;

	/**
	 * The boxed Boolean lets an implementation return null, and unboxing it without a check throws
	 * NullPointerException.
	 */
	public Boolean serverStatus(String serverName) throws Exception;

	/**
	 * Overload with no server name that returns an int rather than a Boolean.
	 */
	public int serverStatus();

	public FileView readFile(String serverName, String filePath, 
			FileView lineViewer) throws Exception;

	public void testDataSource(String dataSourceName) throws Exception;

	public long getTotalMemory();

	public long getFreeMemory();

}
