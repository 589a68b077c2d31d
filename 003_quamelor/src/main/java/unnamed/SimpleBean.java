package unnamed;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * SimpleBean: a stateless session bean (home SimpleHome, remote Simple) that returns a fixed
 * message.
 */
public class SimpleBean implements SessionBean
{
    private SessionContext ctx;

    /**
     * Pairs with the no-argument create in SimpleHome.
     */
    public void ejbCreate() {}

    public String getMessage()
    {
        // TechniquesTest looks for this exact text on the TestSimpleEJB page.
        return "SimpleBean \u304b\u3089\u3053\u3093\u306b\u3061\u306f";
    }

    public void setSessionContext(SessionContext ctx)
    {
        this.ctx = ctx;
    }

    public void ejbRemove() {}

    public void ejbActivate() {}

    public void ejbPassivate() {}
}
