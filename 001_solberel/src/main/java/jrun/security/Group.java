package jrun.security;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that has other principals as members, as a role has its users. The JDK's own
 * interface of this name is no longer part of Java.
 */
public interface Group extends Principal
{
    /**
     * Add and remove report by their boolean whether the membership changed.
     */
    public boolean addMember(Principal user);

    public boolean removeMember(Principal user);

    public boolean isMember(Principal member);

    public Enumeration members();
}
