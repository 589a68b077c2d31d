package solberel.kernel.agents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.RuntimeOperationsException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jrun.security.JRunCrypter;

import solberel.kernel.AttributeHolder;
import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.ServiceAdapter;
import solberel.kernel.ServiceException;
import solberel.kernel.ServiceFactory;
import solberel.kernel.ServiceMBean;
import solberel.kernel.metadata.AttributeMetaData;
import solberel.kernel.metadata.JRunServerMetaData;
import solberel.kernel.metadata.ServiceMetaData;
import solberel.launcher.Launcher;
import solberel.server.JNDIProperties;
import solberel.server.ServerInfo;
import solberel.server.ServerManagement;
import solberel.server.metadata.ServerMetaData;
import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.PropertiesUtil;
import solberel.util.RB;
import solberel.xml.MetaDataException;
import solberel.xml.XMLMetaData;

/**
 * This is the JRun Administrator MBean.
 * 
 */
public class JRunAdminService extends ServiceAdapter implements JRunAdminServiceMBean {
    /**
     * Expanded against this JVM's system properties, not those of the named server.
     */
    private static final String JVM_CONFIG_PATH = "{jrun.home}/bin/jvm.config";

    /**
     * Wait times in milliseconds for startServer and stopServer polling.
     */
    private static final int MINIMUM_WAIT_START_SERVER = 5000;
    private static final int MAXIMUM_WAIT_START_SERVER = 30000;
    private static final int MAXIMUM_WAIT_STOP_SERVER = 10000;
    private static final int WAIT_POLLING_INTERVAL = 1000;

    private JRunServerMetaData serverMetaData = null;
    private Map serverInfos = new HashMap();

    /**
     * Memory figures are for this JVM only, not for other servers managed here.
     */
    public long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * @see javax.management.MBeanServer#invoke
     */
    public Object invoke(ObjectName objectName, String methodName, Object[] args, String[] argTypes) throws Exception {
        return server.invoke(objectName, methodName, args, argTypes);
    }

    /**
     * @see javax.management.MBeanServer#getAttribute
     */
    public Object getAttribute(ObjectName objectName, String attributeName) throws Exception {
        return server.getAttribute(objectName, attributeName);
    }

    /**
     * @see javax.management.MBeanServer#getAttributes
     */
    public List getAttributes(ObjectName objectName, String[] attributeNames) throws Exception {
        return server.getAttributes(objectName, attributeNames);
    }

    /**
     * @see javax.management.MBeanServer#setAttributes
     */
    public void setAttributes(ObjectName objectName, AttributeList attributes) throws Exception {
        // Attributes are applied one by one, and each one may re-read and export the metadata. The
        // first failure stops the loop and leaves the earlier changes in place.
        Iterator it = attributes.iterator();
        while (it.hasNext()) {
            Attribute attribute = (Attribute) it.next();
            setAttribute(objectName, attribute);
        }
    }

    /**
     * @see javax.management.MBeanServer#setAttribute
     */
    public void setAttribute(ObjectName objectName, Attribute attribute)
        throws Exception {
        // The live MBean is changed first. Metadata is only touched when that call succeeds and
        // the name has a "service" key property.
        server.setAttribute(objectName, attribute);

        // If this is a service MBean, update the server meta data.
        String service = objectName.getKeyProperty("service");
        if (service != null) {
            // Reload the latest server meta data
            refreshServerInfo();

            ServiceMetaData serviceMetaData = null;
            String domain = objectName.getDomain();
            // "DefaultDomain" names a top-level service. Any other domain is read as the dotted
            // path of parent services, e.g. domain "a.b" with service "c" resolves a, then b, then
            // c.
            if (domain.equals("DefaultDomain")) {
                serviceMetaData = serverMetaData.getServiceByName(service);
            } else {
                StringTokenizer tokens = new StringTokenizer(domain, ".");
                if (tokens.hasMoreTokens()) {
                    String parentService = tokens.nextToken();
                    serviceMetaData = serverMetaData.getServiceByName(parentService);
                    while (serviceMetaData != null && tokens.hasMoreTokens()) {
                        parentService = tokens.nextToken();
                        serviceMetaData = serviceMetaData.getServiceByName(parentService);
                    }

                    if (serviceMetaData != null) {
                        serviceMetaData = serviceMetaData.getServiceByName(service);
                    }
                }
            }

            if (serviceMetaData != null) {
                Object value = attribute.getValue();
                // Values are stored as text, so non-string values such as Integer 5 are saved as
                // "5". A null value is stored as null text.
                if (value != null && !(value instanceof String)) {
                    value = value.toString();
                }

                // Update the attribute if it exists, otherwise add it
                AttributeMetaData attr = serviceMetaData.getAttributeByName(attribute.getName());
                if (attr != null) {
                    attr.setText((String) value);
                    serverMetaData.exportDocument();
                } else {
                    String xmlAttributeName = attribute.getName();
                    // A new XML attribute takes the JMX name with its first letter lowered, e.g.
                    // "MaxThreads" becomes "maxThreads". An existing attribute keeps its stored
                    // name.
                    xmlAttributeName = xmlAttributeName.substring(0, 1)
                        .toLowerCase() + xmlAttributeName.substring(1);
                    new AttributeMetaData(serviceMetaData,
                            xmlAttributeName, null, (String) value);
                    serverMetaData.exportDocument();
                }
            }
        }
    }

    /**
     * @see javax.management.MBeanServer#queryMBeans
     */
    public Set queryMBeans(ObjectName objectName, QueryExp query) throws Exception {
        return server.queryMBeans(objectName, query);
    }

    /**
     * @see javax.management.MBeanServer#getMBeanInfo
     */
    public MBeanInfo getMBeanInfo(ObjectName objectName) throws Exception {
        return server.getMBeanInfo(objectName);
    }

    /**
     * @see javax.management.MBeanServer#isRegistered
     */
    public boolean isRegistered(ObjectName objectName) throws RuntimeOperationsException {
        return server.isRegistered(objectName);
    }

    /**
     * Read the list of all Paths under the File system Roots.
     * @return a array of String with the File system Roots.
     */
    public String[] listRoots() {
        return listRoots(0);
    }

    /**
     * Read the list of all Paths under the File system Roots.
     * @param millisTimeout the timeout value in milliseconds.
     * @return a array of String with the File system Roots.
     */
    public String[] listRoots(long millisTimeout) {
        File[] rootFiles = FileUtils.listRoots(millisTimeout);
        String[] roots = new String[rootFiles.length];

        for (int i = 0; i < rootFiles.length; i++) {
            roots[i] = rootFiles[i].getAbsolutePath();
        }

        return roots;
    }

    /**
     * Get the absolute path of a File system Path.
     * @param serverName the server name.
     * @param path the File system Path
     * @return the absolute path.
     */
    public String getAbsolutePath(String serverName, String path) {
        // A relative result resolves against this process's working directory, not the server's
        // directory.
        File file = new File(expandProperties(serverName, path));

        return file.getAbsolutePath();
    }

    /**
     * Check if a Path is exists.
     * @param serverName the server name.
     * @param path the path to evaluate.
     * @return true is the path exists.
     */
    public boolean pathExists(String serverName, String path) {
        // Any NullPointerException while expanding or building the path is reported as a missing
        // path rather than thrown.
        try {
			File file = new File(expandProperties(serverName, path));

			return file.exists();
		} 
        catch (NullPointerException npe) {
            return false;
		}
    }

    /**
     * Check is a File is a Directory
     * @param serverName the server name.
     * @param path the path of the File to evaluate.
     * @return true is the File is a Directory.
     */
    public boolean isDirectory(String serverName, String path) {
        File file = new File(expandProperties(serverName, path));

        return file.isDirectory();
    }

    /**
     * Get the File name of a File.
     * @param serverName the server name.
     * @param path the path of the File.
     * @return the name of the File.
     */
    public String getFileName(String serverName, String path) {
        File file = new File(expandProperties(serverName, path));

        return file.getName();
    }

    /**
     * Get the Parent of a File
     * @param serverName the server name.
     * @param path the path of the File.
     * @return the Parent of a File
     */
    public String getParentFile(String serverName, String path) {
        File file = new File(expandProperties(serverName, path));

        return file.getParent();
    }

    /**
     * List the Files in a Directory.
     * @param serverName the server name.
     * @param path the path of the Directory.
     * @return An array of String with the absolute path of the contained File.
     */
    public String[] listFiles(String serverName, String path) {
        File file = new File(expandProperties(serverName, path));
        // listFiles returns null for a non-directory or an I/O error.
        File[] files = file.listFiles();
        // Not a readable directory: no files.
        if (files == null)
            return new String[0];
        String[] paths = new String[files.length];

        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }

        return paths;
    }

    /**
     * Gets the last modified date of a File
     * @param serverName the server name.
     * @param path the path of the File.
     * @return the value in milliseconds of the date.
     */
    public long lastModified(String serverName, String path) {
        // Follows File semantics: 0 when the file does not exist.
        File file = new File(expandProperties(serverName, path));

        return file.lastModified();
    }

    /**
     * Gets the length (in bytes) of a File.
     * @param serverName the server name.
     * @param path the path of the File.
     * @return the length (in bytes) of a file.
     */
    public long fileLength(String serverName, String path) {
        // 0 for a missing file; the value is unspecified for a directory.
        File file = new File(expandProperties(serverName, path));

        return file.length();
    }

    /**
     * Lists all the read-only files in a directory
     * @param serverName the server name.
     * @param path the path of the Directory.
     * @return a String Array with all the read-only files in a directory.
     */
    public String[] listReadOnlyFiles(String serverName, String path) {
        return (String[]) listReadOnlyFiles(new File(expandProperties(serverName, path))).toArray(new String[0]);
    }

    /**
     * Converts a File to an URL
     * @param path the path of the File.
     * @return the URL of the File at the path.
     */
    public URL fileToURL(String path) throws MalformedURLException {
        // Unlike the other file helpers, the path is not expanded with server properties.
        return new File(path).toURL();
    }

    /**
     * List the defined Servers.
     * @return a List with the defined Server names.
     */
    public List listServers() throws Exception {
        List servers = new ArrayList();

        Iterator it = ServerManagement.getServersMetaData().getServers();

        while (it.hasNext()) {
            ServerMetaData serverMD = (ServerMetaData) it.next();
            servers.add(serverMD.getName());
        }

        return servers;
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#getServerPath
     */
    public String getServerPath(String serverName) {
        return ServerManagement.getServerPath(serverName);
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#createServer
     */
    public void createServer(String serverName, String serverPath, String templatePath) throws Exception {
        ServerManagement.createServer(serverName, serverPath, templatePath);
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#addServer
     */
    public void addServer(String serverName, String serverPath) throws Exception {
        ServerManagement.addServer(serverName, serverPath);
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#deleteServer
     */
    public void deleteServer(String serverName, boolean removeDirectory) throws Exception {
        ServerManagement.deleteServer(serverName, removeDirectory);
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#getServerMetadataAttribute
     */
    public String getServerMetadataAttribute(String serverName, String property) throws Exception {
        return ServerManagement.getServerMetadataAttribute(serverName, property);
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#setServerMetadataAttribute
     */
    public void setServerMetadataAttribute(String serverName, String property, String value) throws Exception {
        ServerManagement.setServerMetadataAttribute(serverName, property, value);
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#getJVMConfigProperty
     */
    public String getJVMConfigProperty(String property) throws Exception {
        // The path is expanded from this process's system properties, so this reads the jvm.config
        // under the local jrun.home.
        String jvmConfig = PropertiesUtil.expandDynamicVariables(JVM_CONFIG_PATH, null, System.getProperties());
        Properties props = new OrderedProperties();
        InputStream in = null;
        try {
            in = new FileInputStream(jvmConfig);
            props.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return props.getProperty(property);
    }

    /**
     * @see solberel.kernel.agents.JRunAdminServiceMBean#setJVMConfigProperty
     */
    public void setJVMConfigProperty(String property, String value) throws Exception {
        String jvmConfig = PropertiesUtil.expandDynamicVariables(JVM_CONFIG_PATH, null, System.getProperties());
        Properties props = new OrderedProperties();
        InputStream in = null;
        try {
            in = new FileInputStream(jvmConfig);
            props.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // The file is rewritten in full from props. Only the entries kept by load survive, and
        // store adds its own header line.
        props.setProperty(property, value);
        OutputStream out = null;
        try {
            out = new FileOutputStream(jvmConfig);
            props.store(out, null);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Gets the offline JNDI definition for the server.
     */
    public String getOfflineJNDIProperty(String serverName, String property) throws Exception {
        return JNDIProperties.getOfflineJNDIProperty(serverName, property);
    }

    /**
     * Sets the offline JNDI definition for the server.
     */
    public void setOfflineJNDIProperty(String serverName, String property, String value) throws Exception {
        JNDIProperties.setOfflineJNDIProperty(serverName, property, value);
    }

    /**
     * Return a list of ports used by a server.
     */
    public int[] listServerPortsUsed(String serverName) throws Exception {
        return ServerManagement.listServerPortsUsed(serverName);
    }

    /**
     * Return a list of service MBean names matching the specified classname.
     */
    public List getOfflineServices(String serverName, String servicePath, String classname, boolean recurseServices) throws Exception {
        Iterator services = getServicesAt(serverName, servicePath);
        if (services == null) {
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.ServicePathDoesNotExist", servicePath));
        }

        // The stack is created lazily and only used when recurseServices is true. Without
        // recursion, only the direct children of servicePath are tested.
        Stack iteratorStack = null;
        List list = new ArrayList();

        // A null prefix marks the top level, where names are reported bare. An empty servicePath
        // therefore yields names like "web" rather than ".web".
        String prefix = null;
        if (servicePath.length() != 0) {
            prefix = servicePath + ".";
        }

        while (services.hasNext()) {
            ServiceMetaData serviceMetaData = (ServiceMetaData) services.next();
            if (serviceMetaData.getClassName().equals(classname)) {
                if (prefix != null) {
                    list.add(prefix + serviceMetaData.getName());
                } else {
                    list.add(serviceMetaData.getName());
                }
            }

            if (recurseServices) {
                if (iteratorStack == null) {
                    iteratorStack = new Stack();
                }

                Iterator it = serviceMetaData.getServices();
                if (it != null && it.hasNext()) {
                    // The current iterator and its prefix are pushed only when siblings remain. A
                    // finished level is never resumed, so one pop always lands on a level that
                    // still has work.
                    if (services.hasNext()) {
                        iteratorStack.push(services);
                        iteratorStack.push(prefix);
                    }

                    // Descends into this child list. The prefix grows by one segment, e.g. prefix
                    // "web." and child "cache" become "web.cache.", so matches are reported as
                    // full dotted paths relative to the server.
                    prefix = (prefix == null ? "" : prefix) + serviceMetaData.getName() + ".";
                    services = it;
                } else if (!services.hasNext() && !iteratorStack.empty()) {
                    prefix = (String) iteratorStack.pop();
                    services = (Iterator) iteratorStack.pop();
                }
            }
        }

        return list;
    }

    /**
     * Gets an offline service property for a server.
     */
    public String getOfflineServiceProperty(String serverName, String servicePath, String attribute) throws Exception {
        ServiceMetaData serviceMetaData = getServiceMetaData(serverName, servicePath);
        if (serviceMetaData == null) {
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.ServicePathDoesNotExist", servicePath));
        }

        AttributeMetaData attr = serviceMetaData.getAttributeByName(attribute);

        return (attr == null) ? null : attr.getText();
    }

    /**
     * Sets an offline service property for a server.
     */
    public void setOfflineServiceProperty(String serverName, String servicePath, String attribute, String value) throws Exception {
        ServiceMetaData serviceMetaData = getServiceMetaData(serverName, servicePath);
        if (serviceMetaData == null) {
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.ServicePathDoesNotExist", servicePath));
        }

        AttributeMetaData attr = serviceMetaData.getAttributeByName(attribute);
        // Only the attribute returned by getAttributeByName is changed. Further attributes with
        // the same name keep their values.
        if (attr != null) {
            attr.setText(value);
        } else {
            // The attribute doesn't exist, so add it
            new AttributeMetaData(serviceMetaData, attribute, null, value);
        }

        saveServerInfo(serverName);
    }

    /**
     * Adds an offline service property value for a server.
     */
    public void addOfflineServicePropertyValue(String serverName, String servicePath, String attribute, String value) throws Exception {
        ServiceMetaData serviceMetaData = getServiceMetaData(serverName, servicePath);
        if (serviceMetaData == null) {
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.ServicePathDoesNotExist", servicePath));
        }

        // Always appends, so repeated calls create several attributes with the same name.
        new AttributeMetaData(serviceMetaData, attribute, null, value);
        saveServerInfo(serverName);
    }

    /**
     * Removes an offline service property value for a server.
     */
    public void removeOfflineServicePropertyValue(String serverName, String servicePath, String attribute, String value) throws Exception {
        ServiceMetaData serviceMetaData = getServiceMetaData(serverName, servicePath);
        if (serviceMetaData == null) {
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.ServicePathDoesNotExist", servicePath));
        }

        List attrs = serviceMetaData.getAttributesByName(attribute);
        Iterator it = attrs.iterator();
        while (it.hasNext()) {
            AttributeMetaData attr = (AttributeMetaData) it.next();
            // Every attribute whose text equals value is removed, so duplicates all go.
            if (attr.getText().equals(value)) {
                attr.remove();
            }
        }

        saveServerInfo(serverName);
    }

    /**
     * Removes all offline service property values for a server.
     */
    public void removeAllOfflineServicePropertyValues(String serverName, String servicePath, String attribute) throws Exception {
        ServiceMetaData serviceMetaData = getServiceMetaData(serverName, servicePath);
        if (serviceMetaData == null) {
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.ServicePathDoesNotExist", servicePath));
        }

        List attrs = serviceMetaData.getAttributesByName(attribute);
        Iterator it = attrs.iterator();
        while (it.hasNext()) {
            AttributeMetaData attr = (AttributeMetaData) it.next();
            attr.remove();
        }

        saveServerInfo(serverName);
    }

    public List getOfflineServicePropertyValues(String serverName, String servicePath, String attribute) throws Exception {
        ServiceMetaData serviceMetaData = getServiceMetaData(serverName, servicePath);
        if (serviceMetaData == null) {
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.ServicePathDoesNotExist", servicePath));
        }

        List attrs = serviceMetaData.getAttributesByName(attribute);
        List values = new ArrayList();

        Iterator it = attrs.iterator();
        while (it.hasNext()) {
            AttributeMetaData attr = (AttributeMetaData) it.next();
            values.add(attr.getText());
        }

        return values;
    }

    /**
     * Creates a new service running within this JRun server.
     *
     * @param parentServicePath Path of the parent Service
     * @param className Name of the class to add as a service.
     * @param name Name of the service instance.
     * @param attributes Attributes and their values.
     */
    public void createService(String parentServicePath, String className, String name, HashMap attributes)
        throws Exception {
        XMLMetaData parentServiceMetaData = null;

        if (parentServicePath.equals("")) {
            parentServiceMetaData = getServerMetaData(JRun.getServerName());
        } else {
            parentServiceMetaData = getServiceMetaData(JRun.getServerName(), parentServicePath);
            if (parentServiceMetaData == null) {
                throw new IllegalArgumentException(RB.getString(this,
                        "JRunAdminService.ServicePathDoesNotExist", parentServicePath));
            }
        }

        // The new node is added to the parent metadata before the MBean exists. This lets the
        // catch block detach it from memory if any later step throws.
        ServiceMetaData serviceMetaData = null;
        try {
            // Add meta data for new service
            serviceMetaData = new ServiceMetaData(parentServiceMetaData, className, name);
            Iterator attrs = attributes.keySet().iterator();
            while (attrs.hasNext()) {
                String attributeName = (String) attrs.next();
                // Every value in attributes must be non-null, because toString is called on it.
                new AttributeMetaData(serviceMetaData, attributeName, null,
                        attributes.get(attributeName).toString());
            }

            String serviceClass = serviceMetaData.getClassName();
            // The new MBean's domain is the parent path and its "service" key is the new name,
            // e.g. parent "web" and name "cache" give domain "web".
            ObjectName objectName = new ObjectName(parentServicePath, "service",
                    serviceMetaData.getName());

            // Get parent service MBean
            ObjectName parentObjectName = null;
            if (!parentServicePath.equals("")) {
                // The parent MBean name is split at the last dot. "a.b" becomes domain "a" with
                // service "b", and a single segment "web" becomes domain "DefaultDomain".
                int index = parentServicePath.lastIndexOf(".");
                if (index != -1) {
                    String grandparentServicePath = parentServicePath.substring(0, index);
                    String parentService = parentServicePath.substring(index + 1);
                    parentObjectName = new ObjectName(grandparentServicePath, "service",
                            parentService);
                } else {
                    parentObjectName = new ObjectName("DefaultDomain", "service",
                            parentServicePath);
                }
            }

            // Build the service attributes
            Properties serverProps = getServerProperties();
            Iterator serviceAttributes = serviceMetaData.getAttributes();
            // Attribute values are expanded against the server properties before the MBean is
            // instantiated. A bad typed attribute therefore fails before anything is registered.
            List attrList = buildAttributes(serviceAttributes, serverProps, server);

            // Instantiate service MBean
            ServiceMBean service = (ServiceMBean) server.instantiate(serviceClass);

            // Add the service
            if (!parentServicePath.equals("")) {
                // Nested services are added through the parent MBean's addService operation. Only
                // top-level services are registered directly with the MBean server.
                invokeMethod(parentObjectName, "addService", new Object[] { service, objectName },
                    new String[] { "solberel.kernel.ServiceMBean", "javax.management.ObjectName" });
            } else {
                server.registerMBean(service, objectName);
            }

            // Set the attributes of the new service
            ObjectInstance instance = server.getObjectInstance(objectName);
            // Attributes are set only after registration, because initService looks the service up
            // by its ObjectInstance.
            ServiceFactory.initService(server, instance, attrList);

            // Save updates to disk
            saveServerInfo(JRun.getServerName());

            // Initialize new service
            service.init();
        } catch (Exception e) {
            // Remove the meta data of the new service
            if (serviceMetaData != null) {
                serviceMetaData.remove();
            }

            throw e;
        }
    }

    /**
     * Removes the service from this JRun server.
     *
     */
    public void removeService(String servicePath) throws Exception {
        // Compute the service MBean name
        String parentServicePath = null;
        String service = null;
        ObjectName objectName;

        // The path splits at the last dot: "a.b.c" gives domain "a.b" and service "c". A single
        // segment uses "DefaultDomain".
        int index = servicePath.lastIndexOf(".");
        if (index != -1) {
            parentServicePath = servicePath.substring(0, index);
            service = servicePath.substring(index + 1);
            objectName = new ObjectName(parentServicePath, "service", service);
        } else {
            service = servicePath;
            objectName = new ObjectName("DefaultDomain", "service",
                    service);
        }

        // Validate path
        ServiceMetaData serviceMetaData = getServiceMetaData(JRun.getServerName(), servicePath);
        // The call fails only when neither metadata nor a registered MBean exists. Either one
        // alone is removed on its own.
        if (serviceMetaData == null) {
            if (!server.isRegistered(objectName)) {
                throw new IllegalArgumentException(RB.getString(this,
                        "JRunAdminService.ServicePathDoesNotExist", servicePath));
            }
        }

        // Remove the service meta data
        if (serviceMetaData != null) {
            // The metadata is removed and saved before the MBean is stopped. A failure in stop or
            // destroy leaves the service already gone from the saved configuration.
            serviceMetaData.remove();

            // Save updates to disk
            saveServerInfo(JRun.getServerName());
        }

        // Remove the service from parent
        if (server.isRegistered(objectName)) {
            int status = ((Integer) server.getAttribute(objectName, "Status")).intValue();
            // Stop the service unless its status is 4 or 5
            if (status != 4 && status != 5) {
                server.invoke(objectName, "stop", new Object[] {  },
                    new String[] {  });
            }

            // destroy runs whether or not stop was called. A nested MBean is then detached through
            // its parent, and a top-level one is unregistered directly.
            server.invoke(objectName, "destroy", new Object[] {  }, new String[] {  });

            if (parentServicePath != null) {
                String grandparentServicePath = null;
                index = parentServicePath.lastIndexOf(".");

                ObjectName parentObjectName;
                if (index != -1) {
                    grandparentServicePath = parentServicePath.substring(0, index);
                    String parentService = parentServicePath.substring(index + 1);
                    parentObjectName = new ObjectName(grandparentServicePath, "service",
                            parentService);
                } else {
                    String parentService = parentServicePath;
                    parentObjectName = new ObjectName("DefaultDomain",
                            "service", parentService);
                }

                server.invoke(parentObjectName, "removeService", new Object[] { objectName },
                    new String[] { "javax.management.ObjectName" });
            } else {
                server.unregisterMBean(objectName);
            }
        }
    }

    /**
     * Starts the given server through the Launcher and waits until it runs.
     */
    public void startServer(String serverName) throws Exception {
        // Launcher starts the named server. Only the wait below happens in this process.
        Launcher.process_start(serverName);

        // wait up to 30 secs but at least 5 secs
        long now = System.currentTimeMillis();
        boolean running = true;

        try {
            Thread.sleep(MINIMUM_WAIT_START_SERVER);
        } catch (InterruptedException e) {
            // do nothing
        }

        do {
            try {
                // Interrupts are swallowed, so the waits cannot be cut short and the thread's
                // interrupt flag is cleared.
                Thread.sleep(WAIT_POLLING_INTERVAL);
            } catch (InterruptedException e) {
                // do nothing
            }

            // When the deadline passes the method returns normally, even if the server is still
            // not running. Callers must check serverStatus themselves.
            running = Launcher.status(serverName);
        } while (!running && System.currentTimeMillis() < (now + MAXIMUM_WAIT_START_SERVER));
    }

    /**
     * Stops the given server through the Launcher and waits until it stops.
     */
    public void stopServer(String serverName) throws Exception {
        Launcher.stop(serverName);

        // wait up to 10 secs
        long now = System.currentTimeMillis();
        boolean running = true;

        // Status is polled every second for up to about 10 s. At least one poll always happens,
        // and the method returns without error even if the server is still up.
        do {
            try {
                Thread.sleep(WAIT_POLLING_INTERVAL);
            } catch (InterruptedException e) {
                // do nothing
            }

            running = Launcher.status(serverName);
        } while (running && System.currentTimeMillis() < (now + MAXIMUM_WAIT_STOP_SERVER));
    }

    /**
     * Stops the given server and starts it again once it has stopped.
     */
    public void restartServer(String serverName) throws Exception {
        stopServer(serverName);

        // The start is attempted only when the stop completed within its wait. A server that is
        // still running after about 10 s is left alone and no error is raised.
        boolean running = Launcher.status(serverName);
        if (!running) {
            startServer(serverName);
        }
    }

    /**
     * Query the Launcher for the current running status of server.
     * @return true if the server is running.
     */
    public Boolean serverStatus(String serverName) throws Exception {
        boolean running = Launcher.status(serverName);
        if (running) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Checks the current status of this server.
     * @return the current status of the server.
     */
    public int serverStatus() {
        // Status of the server this service runs in. The String overload asks the Launcher about
        // another server.
        return JRunServiceDeployer.getServerStatus().getType();
    }

    /**
     * Read a file at the given path from the server and pass each line to a
     * FileView, which defines the FileView.readLine method. Reading stops
     * when readLine returns 1.
     *
     * @return Returns the populated FileView object
     * @param lineViewer
     * @param filePath
     * @throws Exception
     */
    public FileView readFile(String serverName, String filePath, FileView lineViewer) 
            throws Exception {
        // Make sure the implementation has been defined.
        if (null == lineViewer)
            return null;
        
        // First convert all of the service path's properties to be relative
        // to the server.
        File file = new File(expandProperties(serverName, filePath));
        
        // Using try blocks here so we can have finally{} blocks that guarentee
        // that the streams get closed.
        LineNumberReader in = null;
        try {
            String line = null;

            // Open the file
            in = new LineNumberReader(new FileReader(file));

            // Read the file in
            while ((line = in.readLine()) != null) {
                // LineNumberReader counts from 1, so the first line is passed with number 1. A
                // return of 1 stops reading early.
                if (lineViewer.readLine(in.getLineNumber(), line) == 1)
                    break;
            }
            
            return lineViewer;
        } finally {
            // Close all of the open file streams.
            if (in != null) {
                in.close();
            }
        }
    }
    

    /**
     * Tests a data source through its JNDI name and directly through its driver.
     * @param dataSourceName
     * @throws Exception
     */
    public void testDataSource(String dataSourceName) throws Exception {
        ObjectInstance mbean = null;
        ObjectName dsnObjectname = null;
        Connection con = null;
        String jndi = null;
        String driver = null;
        String url = null;
        String user = null;
        String password = null;

        boolean encrypted = false;
        String encryptionClass = null;

        // The name has no wildcard, so the query matches at most one MBean.
        ObjectName queryObjectName = new ObjectName("DefaultDomain", "service",
                "JRunDataSource-" + dataSourceName);

        Set mBeans = server.queryMBeans(queryObjectName, null);
        Iterator iter = mBeans.iterator();

        if (iter.hasNext()) {
            mbean = (ObjectInstance) iter.next();
            dsnObjectname = mbean.getObjectName();

            try {
                // test jndi
                jndi = (String) server.getAttribute(dsnObjectname, "JNDIName");
                Context ctx = new InitialContext();
                DataSource ds = (DataSource) ctx.lookup(jndi);
                // The first test opens a connection through the JNDI-bound DataSource. The second,
                // below, opens one straight through the JDBC driver using the MBean's stored
                // settings.
                con = ds.getConnection();

                // ensure that the connection object is not closed
                if (con.isClosed()) {
                    throw new IllegalStateException(RB.getString(this,
                            "JRunAdminService.ConnectionNotOpen"));
                }

                // The first connection is closed and nulled before the second test, so the finally
                // block only ever closes the driver connection.
                con.close();
                con = null;

                // test rdbms
                driver = (String) server.getAttribute(dsnObjectname, "Driver");
                url = (String) server.getAttribute(dsnObjectname, "URL");
                user = (String) server.getAttribute(dsnObjectname, "UserName");
                password = (String) server.getAttribute(dsnObjectname, "Password");
                encrypted = ((Boolean) server
                        .getAttribute(dsnObjectname, "Encrypted")).booleanValue();

                if (encrypted) {
                    encryptionClass = (String) server.getAttribute(dsnObjectname,
                            "EncryptionClass");
                    // EncryptionClass must name a JRunCrypter with a public no-arg constructor.
                    // The stored password is decrypted before it is handed to the driver.
                    Class clazz = Class.forName(encryptionClass);
                    JRunCrypter encrypter = (JRunCrypter) clazz.newInstance();
                    password = encrypter.decrypt(password);
                }

                // Loading the driver class lets it register itself with DriverManager before
                // getConnection is called.
                Class.forName(driver);
                con = DriverManager.getConnection(url, user, password);
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                    // ignore exception
                }
            }
        } else {
            // if we get here then there is no MBean for dataSourceName
            throw new IllegalArgumentException(RB.getString(this,
                    "JRunAdminService.DataSourceNameNotFound", dataSourceName));
        }
    }

    /**
     * Expand the properties in the given String <code>s</code> according to
     * the System.getProperties() mapping.
     * @param s the string in which the properties will be expanded
     * @return the expanded string
     */
    private String expandProperties(String s) {
        return PropertiesUtil.expandDynamicVariables(s, null, System.getProperties());
    }
    
    /**
     * Expand the properties in the given String <code>s</code> according to
     * the ServerManagement.getSystemProperties(serverName) mapping.
     * @param serverName The name of the server in which to get the properties.
     * @param s the string in which the properties will be expanded
     * @return the expanded string
     */
    private String expandProperties(String serverName, String s) {
        return PropertiesUtil.expandDynamicVariables(s, null, ServerManagement.getSystemProperties(serverName));
    }

    /**
     * Helper method for retrieving only the read-only files from a given 
     * directory and its subdirectories.
     * @param file the directory.
     * @return the read-only files in the given directory.
     */
    private List listReadOnlyFiles(File file) {
        List roFiles = new ArrayList();
        File[] fs = file.listFiles();
        
        if (fs != null) {
            for (int i = 0; i < fs.length; ++ i) {
                // Walks subdirectories depth-first. Directories themselves are never listed, only
                // files that cannot be written. An unreadable or missing directory contributes
                // nothing.
                if (fs[i].isDirectory()) {
                    List subFiles = listReadOnlyFiles(fs[i]);
                    
                    if (subFiles != null)
                        roFiles.addAll(subFiles);
                } else {
                    if (!fs[i].canWrite())
                        roFiles.add(fs[i].getAbsolutePath());
                }
            }
            
            return roFiles;
        } else {
            return roFiles;
        }
    }

    private static List buildAttributes(Iterator attrs, Properties serverProps, MBeanServer server) throws Exception {
        List list = new ArrayList();
        while (attrs.hasNext()) {
            AttributeMetaData attrMetaData = (AttributeMetaData) attrs.next();

            String attrName = attrMetaData.getName();
            String attrType = attrMetaData.getType();

            if (attrName != null) {
                Object value = null;
                // A typed attribute becomes an object of that class, built recursively from its
                // child attributes.
                if (attrType != null) {
                    // Recurse to grab subproperties
                    value = buildObject(attrMetaData, serverProps, server);
                } else {
                    // Build the property; expand it using variables from the server properties
                    String s = attrMetaData.getText();
                    // Untyped attribute text is expanded with the server's properties. A null
                    // result drops the attribute.
                    value = PropertiesUtil.expandDynamicVariables(s, null, serverProps);
                }

                if (value != null) {
                    // Retain lowercase variable name
                    list.add(new AttributeHolder(attrName.toLowerCase(), value));
                }
            }
        }

        return list;
    }

    private static Object buildObject(AttributeMetaData attrMetaData, Properties serverProps, MBeanServer server) throws Exception {
        // Instantiate the object for the property
        String className = attrMetaData.getType();
        Object o = null;
        try {
            // Instantiation goes through the MBean server's class loading. Any failure is rethrown
            // as a ServiceException naming the class.
            o = server.instantiate(className);
        } catch (Exception ex) {
            throw new ServiceException(className, ex);
        }

        // Now add and set the sub-properties on the object
        List list = new ArrayList();
        for (Iterator it = attrMetaData.getAttributes(); it.hasNext(); ) {
            AttributeMetaData amd = (AttributeMetaData) it.next();
            String attrName = amd.getName();
            String attrType = amd.getType();

            Object value = null;
            if (attrType != null) {
                // Recurse
                value = buildObject(amd, serverProps, server);
            } else {
                String s = amd.getText();
                value = PropertiesUtil.expandDynamicVariables(s, null, serverProps);
            }

            if (value != null) {
                list.add(new AttributeHolder(attrName.toLowerCase(), value));
            }
        }

        // Set sub-properties
        if (!list.isEmpty()) {
            JRunServiceDeployer.setProperties(o, list);
        }

        return o;
    }

    // ---------------------------------------
    // helper methods
    // ---------------------------------------

    /**
     * Reload the current server meta data.
     */
    private void refreshServerInfo() throws IOException, MetaDataException {
        serverMetaData = getServerMetaData(JRun.getServerName());
    }

    /**
     * Export the current server meta data.
     */
    private void saveServerInfo(String serverName) throws IOException, MetaDataException {
        // Only servers already loaded through getServerMetaData can be saved. The offline setters
        // always load through getServiceMetaData first, so this check holds for them.
        ServerInfo serverInfo = (ServerInfo) serverInfos.get(serverName);
        if (serverInfo == null) {
            throw new IllegalStateException(RB.getString(this,
                    "JRunAdminService.NoServerMetaDataLoaded", serverName));
        }

        serverInfo.saveMetaData();
    }

    /**
     * Gets the server meta data.
     */
    private JRunServerMetaData getServerMetaData(String serverName)
        throws IOException, MetaDataException {
        // Each server's ServerInfo is created on first use and cached for the life of this object.
        // Entries are never removed.
        ServerInfo serverInfo = (ServerInfo) serverInfos.get(serverName);
        if (serverInfo == null) {
            serverInfo = new ServerInfo(serverName);
            serverInfos.put(serverName, serverInfo);
        }

        return serverInfo.getMetaData();
    }

    /**
     * Get a service's meta data at the given path.
     */
    private ServiceMetaData getServiceMetaData(String serverName, String servicePath)
        throws Exception {
        // Returns null as soon as any segment is not found, e.g. "a.x.c" stops at x.
        JRunServerMetaData serverMetaData = getServerMetaData(serverName);
        StringTokenizer tokens = new StringTokenizer(servicePath, ".");

        // servicePath needs at least one non-dot segment. An empty path makes nextToken throw
        // NoSuchElementException. Callers that allow "" check for it before calling.
        String parentService = tokens.nextToken();
        ServiceMetaData serviceMetaData = serverMetaData.getServiceByName(parentService);
        while (serviceMetaData != null && tokens.hasMoreTokens()) {
            parentService = tokens.nextToken();
            serviceMetaData = serviceMetaData.getServiceByName(parentService);
        }

        return serviceMetaData;
    }

    /**
     * Get child services, if any, at the given path.
     */
    private Iterator getServicesAt(String serverName, String servicePath)
        throws Exception {
        JRunServerMetaData serverMetaData = getServerMetaData(serverName);
        StringTokenizer tokens = new StringTokenizer(servicePath, ".");
        Iterator serviceIterator = null;

        if (tokens.hasMoreTokens()) {
            String parentService = tokens.nextToken();
            ServiceMetaData serviceMetaData = serverMetaData.getServiceByName(parentService);
            while (serviceMetaData != null && tokens.hasMoreTokens()) {
                parentService = tokens.nextToken();
                serviceMetaData = serviceMetaData.getServiceByName(parentService);
            }

            if (serviceMetaData != null) {
                serviceIterator = serviceMetaData.getServices();
            }
        } else {
            // An empty servicePath selects the top-level services of the server. An unknown path
            // yields null, which callers treat as a missing path.
            serviceIterator = serverMetaData.getServices();
        }

        return serviceIterator;
    }
}
