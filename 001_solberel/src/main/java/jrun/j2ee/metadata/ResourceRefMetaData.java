package jrun.j2ee.metadata;

/**
 * A resource-ref: its name in java:comp/env, the type of the resource factory (a data source, a
 * JMS connection factory, java.net.URL), the JNDI name it refers to, and the user name and
 * password a JMS connection factory signs on with for this reference (none: the factory's own).
 */
public class ResourceRefMetaData
{
    private String resRefName;
    private String resType;
    private String jndiName;
    /**
     * A null user means the factory's own sign-on; ConnectionFactoryWrapper.setClientConfiguration
     * looks only at the user, so a password without a user has no effect.
     */
    private String user;
    private String password;

    public String getResRefName()
    {
        return resRefName;
    }

    public void setResRefName(String name)
    {
        resRefName = name;
    }

    public String getResType()
    {
        return resType;
    }

    public void setResType(String type)
    {
        resType = type;
    }

    public String getJNDIName()
    {
        return jndiName;
    }

    public void setJNDIName(String name)
    {
        jndiName = name;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
