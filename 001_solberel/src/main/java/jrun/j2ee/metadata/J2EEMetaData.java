/*
 * Collects a component's naming-environment entries in four lists, one for each kind. Each list
 * grows only through its add method and is read back through its get method as an iterator in
 * insertion order. Duplicates and nulls are kept as added, and no names are compared.
 */
package jrun.j2ee.metadata;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * What a component's deployment descriptors declare for its naming environment (java:comp/env):
 * env-entries, resource-env-refs, ejb-refs and resource-refs, each in the order added.
 */
public class J2EEMetaData
{
    /**
     * The lists are raw, so their element types are held only by the parameter types of the add
     * methods.
     */
    private ArrayList envEntries = new ArrayList();
    private ArrayList resourceEnvRefs = new ArrayList();
    private ArrayList ejbRefs = new ArrayList();
    private ArrayList resourceRefs = new ArrayList();

    public Iterator getEnvEntries()
    {
        // The iterator runs over the live list: its remove drops the entry, and an add during
        // iteration makes the next call fail with ConcurrentModificationException.
        return envEntries.iterator();
    }

    public void addEnvEntry(EnvEntryMetaData entry)
    {
        envEntries.add(entry);
    }

    public Iterator getResourceEnvRefs()
    {
        return resourceEnvRefs.iterator();
    }

    public void addResourceEnvRef(ResourceEnvRefMetaData ref)
    {
        resourceEnvRefs.add(ref);
    }

    public Iterator getEJBRefs()
    {
        return ejbRefs.iterator();
    }

    public void addEJBRef(EJBRefMetaData ref)
    {
        ejbRefs.add(ref);
    }

    public Iterator getResourceRefs()
    {
        return resourceRefs.iterator();
    }

    public void addResourceRef(ResourceRefMetaData ref)
    {
        resourceRefs.add(ref);
    }
}
