package unnamed;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the SimpleBean stateless session bean.
 */
public interface SimpleHome extends EJBHome
{
    /**
     * Needs a matching no-argument ejbCreate in SimpleBean.
     */
    public Simple create() throws CreateException, RemoteException;
}
