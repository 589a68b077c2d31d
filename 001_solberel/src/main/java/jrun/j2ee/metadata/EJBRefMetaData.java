package jrun.j2ee.metadata;

/**
 * An ejb-ref: its name in java:comp/env, the JNDI name or the ejb-link of the bean it refers to,
 * and the class name of the bean's remote home interface.
 */
public class EJBRefMetaData
{
    private String ejbRefName;
    private String jndiName;
    /**
     * Nothing here keeps jndiName and ejbLink apart; both are stored as given.
     */
    private String ejbLink;
    private String home;

    public String getEJBRefName()
    {
        return ejbRefName;
    }

    public void setEJBRefName(String name)
    {
        ejbRefName = name;
    }

    public String getJNDIName()
    {
        return jndiName;
    }

    public void setJNDIName(String name)
    {
        jndiName = name;
    }

    public String getEJBLink()
    {
        return ejbLink;
    }

    public void setEJBLink(String link)
    {
        ejbLink = link;
    }

    public String getHome()
    {
        return home;
    }

    /**
     * A class name only; the class is not loaded here.
     */
    public void setHome(String className)
    {
        home = className;
    }
}
