package jrun.j2ee.metadata;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The naming environment of the server itself, which besides a component's entries holds
 * ejb-local-refs.
 */
public class ServerJ2EEMetaData extends J2EEMetaData
{
    /**
     * Kept apart from the inherited lists; only this server-wide environment holds ejb-local-refs.
     */
    private ArrayList ejbLocalRefs = new ArrayList();

    public Iterator getEJBLocalRefs()
    {
        return ejbLocalRefs.iterator();
    }

    public void addEJBLocalRef(EJBLocalRefMetaData ref)
    {
        ejbLocalRefs.add(ref);
    }
}
