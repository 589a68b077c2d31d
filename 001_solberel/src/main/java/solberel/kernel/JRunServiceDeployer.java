/*
 * Deploys the services described by a parsed configuration document as MBeans on an MBeanServer,
 * then drives them through init, start, stop and destroy. loadMBeans turns each top-level service
 * element into an MBean through ServiceFactory, passes it its child elements and records its
 * ObjectName in sortedServices, and that list sets the order of every lifecycle pass; stop and
 * destroy walk it backwards. Each service keeps its own lifecycle status on its MBean through
 * updateStatus and getStatus, and each phase acts only on services in the status it expects.
 * Server-wide progress is published as ServerEvent codes 0 to 3, both in the static status field
 * and to registered listeners, and shutdown runs from the shutdown hook set in the constructor.
 */
package solberel.kernel;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import solberel.util.DocumentElement;
import solberel.util.PropertiesUtil;
import solberel.util.RB;

/**
 * Acts as its own shutdown hook through Runnable, so run is the JVM-exit entry point into
 * shutdownServices.
 */
public class JRunServiceDeployer extends DeploymentService implements
        JRunServiceDeployerMBean, Runnable
{

    /**
     * Has an empty domain, the same form addService builds for bare service names.
     */
    public static final String OBJECT_NAME = ":service=JRunServiceDeployer";

    public static final String LIFECYCLE_INIT = "init";

    public static final String LIFECYCLE_START = "start";

    public static final String LIFECYCLE_STOP = "stop";

    public static final String LIFECYCLE_DESTROY = "destroy";

    /**
     * Static, so it is shared by every instance and holds the last event fired; it stays null
     * until deployServices or shutdownServices first runs.
     */
    private static ServerEvent status;

    /**
     * Holds ObjectNames in start order; init and start follow this order and stop and destroy
     * reverse it.
     */
    private ArrayList sortedServices = new ArrayList();

    /**
     * Holds ListenerHolder entries; every access synchronizes on this list.
     */
    private ArrayList serverEventListeners = new ArrayList();

    public JRunServiceDeployer()
    {
        try
        {
            // On JVM exit the hook thread calls run, which calls shutdownServices. Runtimes
            // without addShutdownHook raise NoSuchMethodError, which is swallowed, so there is
            // then no automatic shutdown.
            Runtime.getRuntime().addShutdownHook(new Thread(this));
        }
        catch (NoSuchMethodError ex)
        {
            // ignore, shutdown hooks are not available on this runtime
        }
    }

    /**
     * Loads the configured services and runs init then start. The server only counts as started
     * (event 1) once a LicenseService MBean of the exact class solberel.license.LicenseService
     * reports isValid true. Otherwise a ServiceException is thrown after the services are already
     * running, and event 1 is never fired.
     */
    public void deployServices(Vector elementTree) throws Exception
    {

        // notify any listeners that the server is starting
        status = new ServerEvent(server, 0);
        fireEvent(status);

        DocumentElement parent = null;
        // The first element is taken as the document root, and only its direct service children
        // are loaded. An empty vector leaves parent null, so no service is loaded.
        if (elementTree.size() > 0)
        {
            parent = (DocumentElement) elementTree.elementAt(0);
        }
        loadMBeans(parent, elementTree);

        // All services are initialised and started before the license check, so a failed check
        // throws with the services already running.
        startLifecycle();

        // Check for the license and abort if we don't have it
        ObjectInstance oi = findObjectInstance("LicenseService");
        if (oi == null)
        {
            throw new ServiceException(RB.getString(this,
                    "JRunServiceDeployer.MissingLicenseService"));
        }

        if (!"solberel.license.LicenseService".equals(oi.getClassName()))
        {
            throw new ServiceException(RB.getString(this,
                    "JRunServiceDeployer.InvalidLicenseService"));
        }

        // The isValid result is cast straight to Boolean, so the operation must return a Boolean.
        Boolean valid = (Boolean) invokeMethod(oi.getObjectName(), "isValid",
                null, null);
        if (!valid.equals(Boolean.TRUE))
        {
            throw new ServiceException(RB.getString(this,
                    "JRunServiceDeployer.InvalidLicense"));
        }

        // notify any listeners that the server started
        status = new ServerEvent(server, 1);
        fireEvent(status);

    }

    public static ServerEvent getServerStatus()
    {
        return status;
    }

    /**
     * Loads services under a caller-chosen parent without running the lifecycle or firing events;
     * the services are only appended to sortedServices.
     */
    public void deployServices(DocumentElement parent, Vector elementTree)
    {
        loadMBeans(parent, elementTree);
    }

    private void loadMBeans(DocumentElement parent, Vector docElements)
    {
        Properties serverProps = null;

        try
        {
            // loop through the documents and create the SAR track the root
            // level services
            for (int i = 0; i < docElements.size(); i++)
            {
                DocumentElement element = (DocumentElement) docElements
                        .elementAt(i);
                // The parent is compared by identity, so only service elements that are direct
                // children of that exact element are processed and nested ones are skipped.
                DocumentElement elementParent = element.getParent();

                // process root level services
                if (parent != null && element.getName().equals("service")
                        && parent == elementParent)
                {
                    // Server properties are fetched lazily, once, and only if at least one service
                    // element is found.
                    if (serverProps == null)
                    {
                        serverProps = getServerProperties();
                    }

                    DocumentElement serviceClass = element.getElement("class");
                    DocumentElement serviceName = element.getElement("name");

                    Vector children = element.getElements();
                    Vector attrs = element.getElements("attribute");
                    // Attribute values are expanded against the server properties and may build
                    // nested bean objects (see buildAttributes).
                    List attrList = buildAttributes(attrs, serverProps, server);

                    ObjectInstance svc = null;
                    try
                    {
                        // When creation fails, the trace is printed and the service is not added
                        // to sortedServices, so no lifecycle method ever reaches it.
                        svc = ServiceFactory.createService(server, serviceName
                                .getValue(), serviceClass.getValue(), attrList);
                    }
                    catch (ServiceException ex)
                    {
                        ex.printStackTrace();
                        continue; // skip this one
                    }

                    // set the child elements
                    try
                    {
                        // setChildElements gets the service element and all of its children; a
                        // ReflectionException means the MBean has no such operation and is
                        // ignored.
                        Object[] params = { element, children };
                        String[] types = { "solberel.util.DocumentElement",
                                "java.util.Vector" };
                        invokeMethod(svc.getObjectName(), "setChildElements",
                                params, types);
                    }
                    catch (ReflectionException re)
                    {
                        // We cannot throw this exception.
                        // It just means they don't have such a property.
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // store the start sequence
                    sortedServices.add(svc.getObjectName());
                }
            }
        }
        catch (Exception e)
        {
            // Any other failure ends the loop; services recorded before it stay in sortedServices
            // and still go through the lifecycle.
            getLogger().logError(e);
        }
    }

    /**
     * Appends a service to the end of the order. A bare name gets the prefix, so "Foo" becomes
     * ":service=Foo", and a name that already contains ":service=" is used unchanged; a malformed
     * name is logged and not added.
     */
    public void addService(String oname)
    {
        try
        {
            if (oname.indexOf(":service=") == -1)
            {
                oname = ":service=" + oname;

            }
            ObjectName serviceObjectName = new ObjectName(oname);
            sortedServices.add(serviceObjectName);
        }
        catch (Exception e)
        {
            getLogger().logError(
                    RB.getString(JRunServiceDeployer.class,
                            "JRunServiceDeployer.unableToAddService", oname),
                    e);
        }
    }

    public void addService(String oname, Integer pos)
    {
        addService(oname, pos.intValue());
    }

    /**
     * Inserts a service at position pos by building a new list and swapping it in. For example,
     * with [A,B,C] and pos 1 the loop runs i = 0..3 and yields A, N, B, C.
     */
    public void addService(String oname, int pos)
    {
        try
        {
            if (oname.indexOf(":service=") == -1)
            {
                oname = ":service=" + oname;
            }
            ObjectName serviceObjectName = new ObjectName(oname);
            ArrayList newServices = new ArrayList();
            // The lock is on the class, so inserts are serialised across all instances; the
            // appending addService does not take this lock.
            synchronized (JRunServiceDeployer.class)
            {
                // The loop runs size+1 times because the result holds one more entry than the old
                // list.
                for (int i = 0; i <= sortedServices.size(); i++)
                {
                    if (i < pos)
                    {
                        newServices.add(sortedServices.get(i));
                    }
                    else if (i == pos)
                    {
                        newServices.add(serviceObjectName);
                    }
                    else
                    {
                        newServices.add(sortedServices.get(i - 1));
                    }
                }
                sortedServices = newServices;
            }
        }
        catch (Exception e)
        {
            getLogger().logError(
                    RB.getString(JRunServiceDeployer.class,
                            "JRunServiceDeployer.unableToAddService", oname),
                    e);
        }
    }

    /**
     * Every service finishes init before any service is started.
     */
    private void startLifecycle() throws Exception
    {
        // initialise
        initServices();
        // start
        startServices();
    }

    public void run()
    {
        // registered as a shutdown hook in the constructor
        shutdownServices();
    }

    /**
     * Fires event 2, stops and destroys the services, releases the MBeanServer, then fires event
     * 3. Each step has its own try, so a failure in stop still lets destroy and the release run.
     */
    public void shutdownServices()
    {
        // notify any listeners that the server is shutting down
        status = new ServerEvent(server, 2);
        fireEvent(status);
        try
        {
            stopServices();
        }
        catch (Exception re)
        {
            getLogger().logError(re.getMessage(), re);
        }
        try
        {
            destroyServices();
        }
        catch (Exception re)
        {
            getLogger().logError(re.getMessage(), re);
        }
        try
        {
            // Failures while releasing the server are ignored so that event 3 is still fired.
            MBeanServerFactory.releaseMBeanServer(server);
        }
        catch (Exception fe)
        {
        }

        // notify any listeners that the server is down
        status = new ServerEvent(server, 3);
        fireEvent(status);
    }

    public void initServices() throws Exception
    {
        invokeOnServices(this, sortedServices, LIFECYCLE_INIT);
    }

    public void startServices() throws Exception
    {
        invokeOnServices(this, sortedServices, LIFECYCLE_START);
    }

    public void stopServices() throws Exception
    {
        invokeOnServices(this, sortedServices, LIFECYCLE_STOP);
    }

    public void destroyServices() throws Exception
    {
        invokeOnServices(this, sortedServices, LIFECYCLE_DESTROY);
    }

    /**
     * Returns -1 when no Service is found or the lookup throws; a thrown lookup error is logged.
     */
    public int getServiceStatus(String serviceName)
    {
        try
        {
            Service s = findService(serviceName);
            if (s != null)
            {
                return s.getStatus();
            }

        }
        catch (ServiceException e)
        {
            getLogger().logError(e.getMessage(), e);
        }
        return -1;
    }

    private void setServiceStatus(ObjectName svcName, int status)
            throws Exception
    {
        setServiceStatus(server, svcName, status);
    }

    public Service findService(String name) throws ServiceException
    {
        throw new ServiceException("This Method Not Implemented");
    }

    /**
     * Queries all names in the DefaultDomain domain and returns null if the pattern cannot be
     * parsed.
     */
    public Set findAllObjectInstances()
    {
        try
        {
            ObjectName queryName = new ObjectName("DefaultDomain:*");
            return server.queryNames(queryName, null);
        }
        catch (MalformedObjectNameException mfe)
        {
            getLogger().logError(mfe.getMessage(), mfe);
            return null;
        }

    }

    /**
     * Integer.TYPE.toString() gives "int", so the MBean's updateStatus operation must take a
     * primitive int.
     */
    public static void setServiceStatus(MBeanServer server,
            ObjectName serviceName, int status) throws Exception
    {
        Object[] params = { new Integer(status) };
        String[] types = { Integer.TYPE.toString() };
        server.invoke(serviceName, "updateStatus", params, types);
    }

    public static int getServiceStatus(MBeanServer server,
            ObjectName serviceName) throws Exception
    {
        return ((Integer) server.invoke(serviceName, "getStatus", null, null))
                .intValue();
    }

    public static boolean isServiceDeactivated(MBeanServer server,
            ObjectName serviceName) throws Exception
    {
        return ((Boolean) server.invoke(serviceName, "getDeactivated", null,
                null)).booleanValue();
    }

    /**
     * Static and driven only through parent, so any ServiceAdapter can run a lifecycle phase over
     * a list of ObjectNames.
     */
    public static void invokeOnServices(ServiceAdapter parent, ArrayList list,
            String method)
    {
        Iterator iterator = list.iterator();

        // create a reversed array list if we're stopping/destroying
        // the services. We want to take things down in the opposite order
        // that we started them
        if (LIFECYCLE_STOP.equals(method) || LIFECYCLE_DESTROY.equals(method))
        {
            ArrayList reversed = new ArrayList();
            for (int i = list.size() - 1; i >= 0; i--)
            {
                reversed.add(list.get(i));
            }
            iterator = reversed.iterator();
        }

        // status codes: 0 initialising, 1 ready, 2 starting, 3 running,
        // 4 stopping, 5 stopped
        while (iterator.hasNext())
        {
            ObjectName serviceName = (ObjectName) iterator.next();
            try
            {
                // Status is read once before the phase, and every check below uses that snapshot.
                int status = getServiceStatus(parent.requestServer(),
                        serviceName);
                // Init ignores the current status: it marks the service 0, calls init and then
                // marks it 1.
                if (LIFECYCLE_INIT.equals(method))
                {
                    setServiceStatus(parent.requestServer(), serviceName,
                            0);
                }
                else if (LIFECYCLE_START.equals(method))
                {
                    // Only ready (1) services that are not deactivated are started; they are
                    // marked 2, bound, started and marked 3.
                    if (status != 1
                            || isServiceDeactivated(parent.requestServer(),
                                    serviceName))
                    {
                        continue;
                    }
                    setServiceStatus(parent.requestServer(), serviceName,
                            2);

                    // Call the bind method to tell the service manager
                    // that the service can now be registered.
                    parent.invokeMethod(serviceName, "bind", null, null);
                }
                else if (LIFECYCLE_STOP.equals(method))
                {
                    // Only running (3) services are stopped; they are marked 4, unbound, stopped
                    // and marked 5.
                    if (status != 3)
                    {
                        continue;
                    }
                    setServiceStatus(parent.requestServer(), serviceName,
                            4);

                    // Call the unbind method to tell the service manager
                    // that the service is de-registered.
                    parent.invokeMethod(serviceName, "unbind", null, null);

                }
                else if (LIFECYCLE_DESTROY.equals(method))
                {
                    // Destroy accepts stopped (5) or ready-but-never-started (1) services. For
                    // example, a service still at 3 because its stop threw is skipped and stays
                    // registered.
                    if (status != 5 && status != 1)
                    {
                        continue;
                    }
                }
                if (parent.getLogger().isDebugEnabled())
                {
                    parent.getLogger().logDebug(
                            RB
                                    .getString(JRunServiceDeployer.class,
                                            "JRunServiceDeployer.Invoking",
                                            method, serviceName
                                                    .getKeyProperty("service")));
                }
                // The phase name is also the MBean operation name, invoked with no arguments.
                parent.invokeMethod(serviceName, method, null, null);

                if (LIFECYCLE_INIT.equals(method))
                {
                    setServiceStatus(parent.requestServer(), serviceName,
                            1);
                }
                else if (LIFECYCLE_START.equals(method))
                {
                    setServiceStatus(parent.requestServer(), serviceName,
                            3);
                }
                else if (LIFECYCLE_STOP.equals(method))
                {
                    setServiceStatus(parent.requestServer(), serviceName,
                            5);
                }
                else if (LIFECYCLE_DESTROY.equals(method))
                {
                    // now we can unregister the service
                    try
                    {
                        // After destroy the MBean is unregistered; any failure there is ignored.
                        parent.requestServer().unregisterMBean(serviceName);
                    }
                    catch (Exception unre)
                    {
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure is logged and the loop moves on to the next service, leaving this one
                // at its intermediate status, such as 2 after a failed start, so later phases skip
                // it.
                parent.getLogger().logError(ex.getMessage(), ex);
            }
        }

    }

    /**
     * Turns each attribute element that has a name child into an AttributeHolder keyed by the
     * lower-cased name. A type child makes the value a built object; otherwise the text is taken
     * with dynamic variables expanded from serverProps. Null values and elements without a name
     * are dropped.
     */
    public static List buildAttributes(Vector attrs,
            Properties serverProps, MBeanServer server) throws Exception
    {
        List list = new ArrayList();
        for (int n = 0; n < attrs.size(); n++)
        {
            DocumentElement attrElement = (DocumentElement) attrs
                    .elementAt(n);
            DocumentElement attrName = attrElement.getElement("name");
            DocumentElement attrType = attrElement.getElement("type");
            
            if (attrName != null)
            {
                Object value = null;
                if (attrType != null)
                {
                    value = buildObject(attrElement, serverProps, server);
                }
                else
                {
                    String s = attrElement.getValue();
                    value = PropertiesUtil.expandDynamicVariables(s, null,
                            serverProps);

                }

                if (value != null)
                {
                    list
                            .add(new AttributeHolder(attrName.getValue()
                                    .toLowerCase(), value));
                }
            }
        }

        return list;
    }

    /**
     * Instantiates the class named by the type child through the MBeanServer, then fills it from
     * nested attribute elements, recursing for nested typed values. An instantiation failure is
     * rethrown as a ServiceException carrying the class name.
     */
    protected static Object buildObject(DocumentElement attrElement,
            Properties serverProps, MBeanServer server) throws Exception
    {
        DocumentElement type = attrElement.getElement("type");
        String className = type.getValue();

        Object o = null;
        try
        {
            o = server.instantiate(className);
        }
        catch (Exception ex)
        {
            throw new ServiceException(className, ex);
        }
        List list = new ArrayList();
        Vector attrs = attrElement.getElements("attribute");
        for (int i = 0; i < attrs.size(); i++)
        {
            DocumentElement e = (DocumentElement) attrs.elementAt(i);
            DocumentElement attrName = e.getElement("name");
            DocumentElement attrType = e.getElement("type");
            
            Object value = null;
            if (attrType != null)
            {                
                value = buildObject(e, serverProps, server);
            }
            else
            {
                String s = e.getValue();
                value = PropertiesUtil.expandDynamicVariables(s, null,
                        serverProps);
            }
            if (value != null)
            {
                list.add(new AttributeHolder(attrName.getValue().toLowerCase(),
                        value));
            }
        }
        // Setters are only applied when at least one nested value was produced.
        if (list.size() > 0)
        {
            setProperties(o, list);
        }
        return o;
    }

    /**
     * Maps each writable property by its setter name without the first three characters,
     * lower-cased, so setMaxThreads becomes "maxthreads" and matches an attribute named
     * MaxThreads. Names without a match are ignored, and each value is converted to the setter's
     * first parameter type before the call.
     */
    public static void setProperties(Object o, List list) throws Exception
    {
        BeanInfo beanInfo = Introspector.getBeanInfo(o.getClass());
        if (beanInfo != null)
        {
            PropertyDescriptor[] desc = beanInfo.getPropertyDescriptors();
            if (desc.length > 0)
            {
                // reverse the beans property descriptors
                Hashtable xref = new Hashtable();
                for (int i = 0; i < desc.length; i++)
                {
                    Method setter = desc[i].getWriteMethod();
                    if (setter != null)
                    {
                        xref.put(setter.getName().substring(3).toLowerCase(),
                                desc[i]);
                    }
                }

                // loop through the attributes and set them if they can be set
                for (int i = 0; i < list.size(); i++)
                {
                    AttributeHolder holder = (AttributeHolder) list.get(i);

                    Object value = holder.getValue();
                    if (value != null)
                    {
                        PropertyDescriptor pd = (PropertyDescriptor) xref
                                .get(holder.getName());
                        if (pd != null)
                        {
                            Method setter = pd.getWriteMethod();
                            value = ServiceFactory.convertValue(setter
                                    .getParameterTypes()[0].getName(), value);
                            Object[] args =
                            { value };
                            setter.invoke(o, args);
                        }
                    }

                }
            }
        }
    }

    /**
     * The handback object is passed back with every event; adding the same listener twice gives
     * two entries.
     */
    public void addEventListener(ServerEventListener listener, Object handback)
    {
        ListenerHolder h = new ListenerHolder();
        h.listener = listener;
        h.handback = handback;
        synchronized (serverEventListeners)
        {
            serverEventListeners.add(h);
        }
    }

    /**
     * Removes every entry for this listener instance, compared by identity. The loop runs
     * backwards so that a removal does not shift indexes not yet visited.
     */
    public void removedEventListener(ServerEventListener listener)
    {
        synchronized (serverEventListeners)
        {
            for (int i = serverEventListeners.size() - 1; i >= 0; i--)
            {
                ListenerHolder h = (ListenerHolder) serverEventListeners.get(i);
                if (h.listener == listener)
                {
                    serverEventListeners.remove(i);
                }
            }
        }
    }

    /**
     * Calls listeners in registration order while holding the list lock, so adds and removes from
     * other threads wait until every listener has returned.
     */
    protected void fireEvent(ServerEvent event)
    {
        synchronized (serverEventListeners)
        {
            for (int i = 0; i < serverEventListeners.size(); i++)
            {
                ListenerHolder h = (ListenerHolder) serverEventListeners.get(i);
                h.listener.handleEvent(event, h.handback);
            }
        }
    }

}
