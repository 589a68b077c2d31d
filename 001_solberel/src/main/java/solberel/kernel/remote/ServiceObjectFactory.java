/*
 * Turns a ServiceReference found through JNDI into an object the caller can use. If the kernel
 * server is set in this JVM, the named MBean is registered there, and the reference's server name
 * matches this server, the reference's local service object is returned directly. Otherwise a
 * dynamic proxy over the reference's interfaces is built, and its calls go through a
 * RemoteInvocationHandler aimed at system 0 with the object name as subsystem. The reference scope
 * picks the stubs and the cluster algorithm for that handler.
 */
package solberel.kernel.remote;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.spi.ObjectFactory;

import jrun.naming.JRunNamingContext;

import solberel.cluster.BroadcastAlgorithm;
import solberel.cluster.ClusterAlgorithm;
import solberel.cluster.ServerInfo;
import solberel.kernel.JRun;
import solberel.rmi.InvocationAlgorithm;
import solberel.rmi.RemoteInvocationHandler;

/**
   * ObjectFactory that resolves a ServiceReference either to the local
   * service or to a proxy that invokes the service remotely.
   * 
   */

public class ServiceObjectFactory implements ObjectFactory {

	public Object getObjectInstance(Object refObj, Name name, Context nameCtx,
			Hashtable env) throws Exception {
		Object result = null;
		try {
			ServiceReference svcRef = (ServiceReference) refObj;

			String objName = (String) svcRef.get("objectName").getContent();
			String serverName = (String) svcRef.get("serverName").getContent();

			// Any exception here, such as a malformed object name or a failed instance lookup,
			// falls through to building a proxy.
			if (JRun.server != null) {
				try {
					ObjectName oname = new ObjectName(objName);
					if (JRun.server.getObjectInstance(oname) != null
							&& JRun.getServerName().equals(serverName)) {
						// A reference with no local service gets a remote proxy even when the
						// MBean is registered on this same server.
						if (svcRef.localService != null) {
							result = svcRef.localService;
						}
					}
				} catch (Exception ex) {
					// fall back to a remote proxy
				}
			}
			if (result == null) {

				RefAddr interfacesRef = svcRef.get("serviceInterfaces");
				Class[] interfaces = (Class[]) interfacesRef.getContent();

				RemoteInvocationHandler svcInvoker = new RemoteInvocationHandler();
				// service invocation
				svcInvoker.setSystem(0);
				svcInvoker.setSubsystem(objName);

				JRunNamingContext jCtx = (JRunNamingContext) nameCtx;
				jCtx.getEnvironment();

				ClusterAlgorithm alg = null;
				ArrayList serviceStubs = null;

				// Stays "serverpinned" when the reference has no referenceScope address, because
				// the null RefAddr's exception is swallowed below.
				String scope = "serverpinned";
				try {
					scope = (String) svcRef.get("referenceScope").getContent();
				} catch (Exception sse) {
					// ignorable
				}

				if (!scope.equals("serverpinned")) {
					serviceStubs = jCtx.rawNamingOperation(0, false);
					alg = new BroadcastAlgorithm();

					// setters are broadcast to every server
					for (int i = 0; i < interfaces.length; i++) {
						Class iface = interfaces[i];
						Method[] methods = iface.getMethods();

						for (int j = 0; j < methods.length; j++) {
							if (methods[j].getName().startsWith("set")) {
								((BroadcastAlgorithm) alg)
										.addBroadcastMethod(methods[j]
												.getName());
							}
						}
					}

				} else {
					// A null server name is replaced so the pinned stub lookup always gets a name.
					if (serverName == null) {
						serverName = ServerInfo.UNKNOWN_NAME;
					}

					serviceStubs = jCtx.rawNamingOperation(0, true, serverName);
					alg = new InvocationAlgorithm();
				}

				svcInvoker.setAvailableServers(serviceStubs);
				svcInvoker.setClusterAlgorithm(alg);

				ClassLoader loader = Thread.currentThread()
						.getContextClassLoader();

				// The interfaces must be visible from the thread's context class loader, or
				// Proxy.newProxyInstance throws IllegalArgumentException.
				result = Proxy.newProxyInstance(loader, interfaces, svcInvoker);
			}
		} catch (Exception e) {
			// The lookup fails with the cause.
			throw e;
		}
		return result;
	}

}
