package jrun.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal that is only a name: two of them are equal when their names are.
 */
public class SimplePrincipal implements Principal, Serializable
{
    private String name;

    public SimplePrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Equality and hashCode both go by name alone, so equal principals hash alike; the name must
     * not be null.
     */
    public boolean equals(Object o)
    {
        return (o instanceof SimplePrincipal) && name.equals(((SimplePrincipal) o).getName());
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
