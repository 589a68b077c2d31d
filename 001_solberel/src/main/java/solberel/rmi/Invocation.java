/*
 * Carries one remote call and, after the call, its outcome. The caller sets system, subsystem,
 * method and arguments, and invoke() hands the object to its ClusterAlgorithm, which returns an
 * Invocation holding the result or the throwable. Arguments, result and throwable each exist in
 * two forms: transient live values and marshalled forms. writeExternal sends only the marshalled
 * forms, so after readExternal the getters unmarshall them lazily on first access. rmiMarshalling
 * decides whether marshalling wraps values in MarshalledObject or passes them as they are.
 */
package solberel.rmi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

import solberel.cluster.ClusterAlgorithm;
import solberel.cluster.ClusterConstants;
import solberel.cluster.ClusterableService;
import solberel.cluster.RoundRobinAlgorithm;
import solberel.iiop.RemoteProxyHolder;
import solberel.kernel.JRun;
import solberel.util.MethodUtils;
import solberel.util.RB;
import solberel.util.Trace;

/**
   * Models both a method invocation and the results of that invocation.
   * 
   */

public class Invocation implements ClusterConstants, Externalizable {

	/**
	 * The broker dispatches on this value: 0 is a service call, 1 an EJB call, and 2 an EJB
	 * container call.
	 */
	protected int system;
	protected String subsystem;
	protected transient Method method;
	protected String methodName;
	/**
	 * Built from the method's parameter types so the receiver can rebuild the classes, because the
	 * Method itself is transient and never sent.
	 */
	protected String signature;
	/**
	 * A hash code supplied by the caller, which the broker exposes through a ThreadLocal for the
	 * length of a service call.
	 */
	protected int clientInvocationThread;

	protected transient Object[] args;
	protected Object[] marshalledArgs;
	protected transient Object methodResult;
	protected Object marshalledResult;
	protected transient Throwable throwable;
	protected Object marshalledThrowable;

	/**
	 * The cluster algorithm chooses targets from these stubs. Entries may be services or their
	 * stub forms.
	 */
	protected ArrayList stubs;
	protected ClusterAlgorithm clusterAlgorithm;

	/**
	 * Written first in the stream so the receiver unmarshalls with the same mode the sender used.
	 */
	protected boolean rmiMarshalling = true;

	public Invocation() {
		stubs = new ArrayList();
		clusterAlgorithm = new RoundRobinAlgorithm();
	}

	public Invocation(int system, Method method, Object[] args,
			boolean rmiMarshalling) {
		// The method must be assigned before setArgs, since setArgs reads its parameter types to
		// build the signature.
		this();
		this.rmiMarshalling = rmiMarshalling;
		this.system = system;
		this.args = args;
		this.method = method;
		methodName = method.getName();
		setArgs(args);
	}

	public void setRmiMarshalling(boolean marshalling) {
		rmiMarshalling = marshalling;
	}

	public boolean isRmiMarshalling() {
		return rmiMarshalling;
	}

	public ArrayList getKnownServices() {
		return stubs;
	}

	public void setKnownServices(ArrayList services) {
		stubs = services;
	}

	/**
	 * The list may hold the service or its stub, so both forms are removed. If toStub fails, only
	 * the first removal takes effect.
	 */
	public void removeService(ClusterableService svc) {
		if (stubs.contains(svc)) {
			stubs.remove(svc);
		}

		try {
			if (stubs.contains(svc.toStub())) {
				stubs.remove(svc.toStub());
			}
		} catch (Exception ignorableRemote) {
			// ignorable
		}
	}

	public void addService(ClusterableService svc) {
		// Duplicates are detected by equals, so adding the same service twice leaves a single
		// entry.
		if (!stubs.contains(svc))
			stubs.add(svc);
	}

	public ClusterAlgorithm getClusterAlgorithm() {
		return clusterAlgorithm;
	}

	public void setClusterAlgorithm(ClusterAlgorithm clusterAlgorithm) {
		this.clusterAlgorithm = clusterAlgorithm;
	}

	public int getSystem() {
		return system;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	public int getClientInvocationThread() {
		return clientInvocationThread;
	}

	public void setClientInvocationThread(int clientInvocationThreadHashCode) {
		this.clientInvocationThread = clientInvocationThreadHashCode;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object[] getArgs() {
		// Unmarshalling happens once. A failure resets args to null so that a later call tries
		// again, and the cause is rethrown unchecked.
		if (args == null && marshalledArgs != null) {
			try {
				args = new Object[marshalledArgs.length];
				for (int i = 0; i < marshalledArgs.length; i++) {
					args[i] = unmarshall(marshalledArgs[i]);
				}
			} catch (Exception e) {
				// The method is not invoked with a partly filled argument list.
				args = null;
				throw new RuntimeException(e);
			}
		}
		return args;
	}

	/**
	 * A null array clears signature and marshalled forms. If one argument cannot be serialized,
	 * marshalledArgs becomes null and the loop stops. For example, a bad second argument ends the
	 * loop at i = 1. Outside a server this throws; inside a server it prints the message and keeps
	 * only the live args.
	 */
	public void setArgs(Object[] args) {
		this.args = args;

		if (args != null) {
			signature = MethodUtils.getSignatureFromClasses(method
					.getParameterTypes());

			marshalledArgs = new Object[args.length];
			for (int i = 0; i < this.args.length && marshalledArgs != null; i++) {
				try {
					marshalledArgs[i] = marshall(args[i]);
				} catch (IOException ioe) {
					marshalledArgs = null;

					if (Trace.invoke) {
						ioe.printStackTrace();
					}

					String message = RB.getString(this,
							"Invocation.NonSerializableArgument", i + "",
							args[i].getClass().getName());

					// If the server is running, just output a console message
					// and drop the marshalled args.
					// If we are in a standalone app then it is better to throw
					// an exception
					if (JRun.getServerName() == null) {
						throw new RuntimeException(message);
					} else {
						System.err.println(message);
					}
				}
			}
		} else {
			signature = null;
			marshalledArgs = null;
		}
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Object getMethodResult() {
		// A failed unmarshall is printed and null is returned, so the caller cannot tell it apart
		// from a null result.
		if (methodResult == null && marshalledResult != null) {
			try {
				methodResult = unmarshall(marshalledResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return methodResult;
	}

	/**
	 * If the result cannot be marshalled, it stays set locally, but the IOException is recorded as
	 * the throwable and reaches the receiver instead.
	 */
	public void setMethodResult(Object methodResult) {
		this.methodResult = methodResult;
		try {
			marshalledResult = marshall(this.methodResult);
		} catch (IOException ioe) {
			// A result that cannot be sent fails the call.
			marshalledResult = null;
			setThrowable(ioe);
		}
	}

	public Throwable getThrowable() {
		if (throwable == null && marshalledThrowable != null) {
			try {
				throwable = (Throwable) unmarshall(marshalledThrowable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return throwable;
	}

	/**
	 * The recursive call stores a RemoteException whose text is String.valueOf(t) and whose cause
	 * is the IOException, so an unserializable exception still reaches the other side.
	 */
	public void setThrowable(Throwable t) {
		this.throwable = t;
		try {
			marshalledThrowable = marshall(throwable);
		} catch (IOException ioe) {
			// An exception that cannot be sent is reported by a RemoteException naming it.
			setThrowable(new RemoteException(String.valueOf(t), ioe));
		}
	}

	public void clearThrowable() {
		// Under RMI marshalling this stores a MarshalledObject of null, which unmarshalls to null,
		// so threwThrowable reports false.
		setThrowable(null);
	}

	public boolean threwThrowable() {
		if (getThrowable() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Invokes the underlying ClusterableService
	 */
	public Invocation invoke() throws Throwable {
		// The algorithm may return a different Invocation than this one, and callers must read the
		// outcome from that returned object.
		return clusterAlgorithm.invokeService(this);
	}

	/**
	 * The write order must match readExternal field for field. The result and throwable are
	 * preceded by a 1/0 presence byte, and the arguments by their count.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(rmiMarshalling);
		out.writeInt(system);
		out.writeObject(subsystem);
		out.writeInt(clientInvocationThread);

		out.writeObject(stubs);

		out.writeObject(clusterAlgorithm);
		out.writeObject(methodName);

		if (marshalledResult != null) {
			out.writeByte(1);
			out.writeObject(marshalledResult);
		} else {
			out.writeByte(0);
		}

		if (marshalledThrowable != null) {
			out.writeByte(1);
			out.writeObject(marshalledThrowable);
		} else {
			out.writeByte(0);
		}

		if (marshalledArgs != null) {
			out.writeInt(marshalledArgs.length);
			for (int i = 0; i < marshalledArgs.length; i++) {
				out.writeObject(marshalledArgs[i]);
			}
			out.writeObject(signature);
		} else {
			// A count of zero tells the reader there are no arguments and no signature to read.
			out.writeInt(0);
		}
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		rmiMarshalling = in.readBoolean();
		system = in.readInt();
		subsystem = (String) in.readObject();
		clientInvocationThread = in.readInt();

		stubs = (ArrayList) in.readObject();

		clusterAlgorithm = (ClusterAlgorithm) in.readObject();

		methodName = (String) in.readObject();

		byte flag = in.readByte();
		if (flag == 1) {
			marshalledResult = in.readObject();
		} else {
			marshalledResult = null;
		}
		// Live values are cleared so the getters unmarshall from what was just read.
		methodResult = null;

		flag = in.readByte();
		if (flag == 1) {
			marshalledThrowable = in.readObject();
		} else {
			marshalledThrowable = null;
		}
		throwable = null;

		int argSize = in.readInt();
		if (argSize > 0) {
			marshalledArgs = new Object[argSize];
			for (int i = 0; i < argSize; i++) {
				marshalledArgs[i] = in.readObject();
			}
			signature = (String) in.readObject();
		} else {
			marshalledArgs = null;
			args = null;
			signature = null;
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("JRun_Remote_Invocation-[Method:");
		sb.append(getMethodName());

		// Live args are counted first. Marshalled args are used only when the live ones have not
		// been unmarshalled yet.
		if (args != null) {
			sb.append(",NumArgs:");
			sb.append(args.length);
		} else if (marshalledArgs != null) {
			sb.append(",NumArgs:");
			sb.append(marshalledArgs.length);
		} else {
			sb.append(",NoArgs");
		}

		sb.append(",hash:");
		sb.append(this.hashCode());
		sb.append("]");
		return (sb.toString());
	}

	protected Object unmarshall(Object objToUnmarshall)
			throws IOException, ClassNotFoundException {

		Object result = null;

		// A value that is not a MarshalledObject, even in RMI mode, goes through the plain path,
		// which unwraps a RemoteProxyHolder.
		if (rmiMarshalling && objToUnmarshall instanceof MarshalledObject) {
			result = ((MarshalledObject) objToUnmarshall).get();
		} else {
			result = objToUnmarshall;

			if (objToUnmarshall instanceof RemoteProxyHolder) {
				result = ((RemoteProxyHolder) objToUnmarshall).getProxy();
			}
		}

		return result;
	}

	protected Object marshall(Object objToMarshall) throws IOException {
		Object result = null;

		if (rmiMarshalling) {
			// MarshalledObject serializes immediately, so a non-serializable value fails here with
			// an IOException, not later when it is sent.
			result = new MarshalledObject(objToMarshall);
		} else {
			result = objToMarshall;

			// Only objects that are both Remote and dynamic proxies are wrapped. Other objects
			// pass unchanged.
			if (objToMarshall instanceof Remote
					&& objToMarshall instanceof Proxy) {
				result = new RemoteProxyHolder(objToMarshall);
			}
		}

		return result;

	}

}
