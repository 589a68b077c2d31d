package unnamed;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the SimpleBean stateless session bean.
 */
public interface Simple extends EJBObject
{
    /**
     * EJB remote methods must declare RemoteException.
     */
    public String getMessage() throws RemoteException;
}
