package jrun.j2ee.metadata;

/**
 * A resource-env-ref: its name in java:comp/env, the type of the object (such as javax.jms.Queue)
 * and the JNDI name it refers to.
 */
public class ResourceEnvRefMetaData
{
    private String resourceEnvRefName;
    private String resourceEnvRefType;
    /**
     * The target in the server's naming, unlike resourceEnvRefName, which is the name under
     * java:comp/env.
     */
    private String jndiName;

    public String getResourceEnvRefName()
    {
        return resourceEnvRefName;
    }

    public void setResourceEnvRefName(String name)
    {
        resourceEnvRefName = name;
    }

    public String getResourceEnvRefType()
    {
        return resourceEnvRefType;
    }

    public void setResourceEnvRefType(String type)
    {
        resourceEnvRefType = type;
    }

    public String getJNDIName()
    {
        return jndiName;
    }

    public void setJNDIName(String name)
    {
        jndiName = name;
    }
}
