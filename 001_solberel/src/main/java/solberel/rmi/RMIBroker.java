/*
 * Receives Invocation objects and runs them. invoke dispatches on the system number: to a service
 * found through JNDI or the MBean server (0), to the EJB invocation proxy created in start (1), or
 * to a stateful session container's clusterState (2). For systems 1 and 2, failures are returned
 * inside the Invocation. For system 0 or an unknown system, failures that escape the dispatch are
 * thrown as RemoteExceptions. A static ThreadLocal holds the caller's thread hash code while a
 * service call runs. EJB and container calls need start to have run first, because ejbServer is
 * null before start and after stop.
 */
package solberel.rmi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.naming.NamingException;

import jrun.ejb.EJBContainerInvocation;
import jrun.ejb.EJBInvocation;
import jrun.ejb.StatefulSessionContainer;
import jrun.ejb.invocation.ContainerNotFoundException;
import jrun.ejb.invocation.RemoteInvocationProxyImpl;
import jrun.j2ee.J2EEModule;
import jrun.naming.NamingService;

import solberel.cluster.ClusterManager;
import solberel.cluster.ClusterableServiceAdapter;
import solberel.util.ExceptionWrapper;
import solberel.util.MethodUtils;
import solberel.util.RB;

/**
   *  Receives remote invocations and hands them off to the target service,
   *  EJB or EJB container.
   * 
   */

public class RMIBroker extends ClusterableServiceAdapter implements RMIBrokerMBean, RMIBrokerRemote,RemoteConstants {

	private RemoteInvocationProxyImpl ejbServer;
	/**
	 * Set at the start of invokeService and reset after it, so code running in the target service
	 * can read the caller's hash on the same thread.
	 */
	private static ThreadLocal clientThreadHashCode = new ThreadLocal();

	public static void setClientThreadHashCode(int hashCode) {
		clientThreadHashCode.set(new Integer(hashCode));
	}

	public static Integer getClientThreadHashCode() {
		return (Integer) clientThreadHashCode.get();
	}

	public static void resetClientThreadHashCode() {
		clientThreadHashCode.set(null);
	}

	public static final String OBJECT_NAME = "JRunRMIBroker";

	public void start() throws Exception {
		ejbServer = new RemoteInvocationProxyImpl();

		super.start();
	}

	public void stop() throws Exception {
		ejbServer = null;
		super.stop();
	}

	/**
	 * Returns null for any system other than 0 or 1, and for 1 before start has run.
	 */
	public Object getInvoker(int system) throws RemoteException {
		Object result = null;

		switch (system) {
		case 0: // service invocation
			result = this;
			break;
		case 1: // EJB invocation
			result = ejbServer;
			break;
		}

		return result;
	}

	public Invocation invoke(Invocation inv) throws RemoteException {
		addServersToClients(inv);
		try {
			switch (inv.getSystem()) {
			case 0: // service invocation
				inv = invokeService(inv);
				break;

			case 1: // EJB invocation
				inv = invokeEJB(inv);
				break;

			case 2: // EJB container invocation
				invokeEJBContainer((EJBContainerInvocation) inv);
				break;

			default:
				throw new RemoteException(RB.getString(RMIBroker.class,
								"RMIBroker.noSuchInvoker"));
			}
		} catch (Exception e) {
			// The caught exception is mapped using the original invocation, because the assignment
			// in the try only happens when dispatch succeeds.
			switch (inv.getSystem()) {
			case 0:
			default: // an unknown system: the noSuchInvoker RemoteException reaches the caller
				if (!(e instanceof RemoteException)) {
						throw new RemoteException("",e);
				}

				throw (RemoteException) e;

			// EJB failures are returned to the caller inside the invocation. An ExceptionWrapper
			// is replaced by its root cause.
			case 1:
				if (e instanceof ExceptionWrapper) {
					Throwable t = ((ExceptionWrapper) e).getRootCause();
					inv.setThrowable(t);
				} else {
					inv.setThrowable(e);
				}
				break;

			case 2:
				// ContainerNotFoundException and other RemoteExceptions are returned as they are.
				// Any other exception is wrapped in a RemoteException.
				if ((e instanceof ContainerNotFoundException)) {
					inv.setThrowable(e);
				} else if (e instanceof RemoteException) {
					inv.setThrowable(e);
				} else {
					inv.setThrowable(new RemoteException("", e));
				}
				break;

			}
		}

		return inv;
	}

	private void invokeEJBContainer(EJBContainerInvocation inv) throws Exception {
		ClassLoader originalLoader = Thread.currentThread()
				.getContextClassLoader();
		try {
			StatefulSessionContainer ejbContainer = (StatefulSessionContainer) ejbServer
					.findContainer(((Invocation) inv).getSubsystem());

			// The container module's class loader stays in place for the whole clusterState call,
			// and the finally block restores the original loader even on failure.
			Thread.currentThread().setContextClassLoader(
					((J2EEModule) ejbContainer).getClassLoader());

			// Discovery invocations skip clusterState but still have their throwable cleared.
			if (!inv.isDiscovery()) {
				ejbContainer.clusterState(inv);
			}
			//no exception for at least this inv
			((Invocation)inv).clearThrowable();
		} catch (Exception e) {
			// A missing container in a clustered process is logged only as a warning.
			if ((e instanceof ContainerNotFoundException)
					&& ClusterManager.PROCESS_CLUSTERED) {
				this.getLogger().logWarning(e.getMessage());
			} else {
				this.getLogger().logError(e);
			}
			throw e;
		} finally {
			Thread.currentThread().setContextClassLoader(originalLoader);
		}
	}

	private Invocation invokeEJB(Invocation inv) throws Exception {
		// Cleared before the call, so that a result the container cannot send still fails it.
		inv.clearThrowable();
		return ejbServer.invoke((EJBInvocation) inv, inv
				.getSubsystem());
	}

	private Invocation invokeService(Invocation inv) throws Exception {
		setClientThreadHashCode(inv.getClientInvocationThread());
		try {
			ObjectName objName = new ObjectName(inv.getSubsystem());
			Object[] args = inv.getArgs();
			Object target = null;

			String[] argTypesString = getArgTypesString(args, inv);

			String localServiceJndiName = getLocalServiceNameFromObjName(inv
					.getSubsystem());
			try {
				// The JNDI name comes from the object name. If that lookup fails, the MBean is
				// asked for its service through getJRunService.
				target = NamingService.serverContext.lookup(localServiceJndiName);
			} catch (NamingException ne) {
				target = server.invoke(objName, "getJRunService", null,
						new String[0]);
			}

			if (target != null) {
				// getMethod matches only public methods whose parameter classes exactly match the
				// decoded signature.
				Method method = target.getClass().getMethod(
						inv.getMethodName(), getArgTypes(args, inv));
				inv.setMethodResult(method.invoke(target, args));
			} else {
				// With no target object, the call goes through the MBean server using type names
				// instead of classes.
				inv.setMethodResult(server.invoke(objName,
						inv.getMethodName(), args, argTypesString));
			}
		} catch (Exception e) {
			getLogger().logError(e);

			// Wrappers are unwrapped in a fixed order. For example, an InvocationTargetException
			// around an MBeanException yields the MBeanException's target.
			Throwable t = e;
			if (t instanceof InvocationTargetException)
				t = ((InvocationTargetException) t).getTargetException();
			if (t instanceof RuntimeMBeanException)
				t = ((RuntimeMBeanException) t)
						.getTargetException();
			if (t instanceof MBeanException)
				t = ((MBeanException) t).getTargetException();

			inv.setThrowable(t);
		}
		// Not in a finally block, so this runs only when no exception escapes the try and catch
		// above.
		resetClientThreadHashCode();
		return inv;
	}

	private String[] getArgTypesString(Object[] args, Invocation inv)
			throws ClassNotFoundException {
		Class[] argTypes = getArgTypes(args, inv);
		String[] argTypesString = new String[argTypes.length];

		for (int i = 0; i < argTypes.length; i++) {
			argTypesString[i] = argTypes[i].getName();
		}
		return argTypesString;
	}

	private Class[] getArgTypes(Object[] args, Invocation inv)
			throws ClassNotFoundException {
		Class[] argTypes = null;
		// Non-null args require a signature, which setArgs always sets when it receives arguments.
		if (args == null) {
			argTypes = new Class[0];
		} else {
			argTypes = MethodUtils.getClassesFromSignature(inv.getSignature());
		}

		return argTypes;
	}

	/**
	 * For example, "a:name=b" becomes "a-Domain/b", and "name=b" becomes "b". A colon at index 0
	 * drops the domain part, and a name without "=" is taken whole after any domain prefix.
	 */
	private String getLocalServiceNameFromObjName(String objName) {
		StringBuffer localServiceName = new StringBuffer();
		if (objName.indexOf(":") > 0) {
			localServiceName.append(objName.substring(0, objName.indexOf(":")));
			localServiceName.append("-Domain/");
		}

		localServiceName.append(objName.substring(objName.indexOf("=") + 1,
				objName.length()));

		return new String(localServiceName);

	}
}
