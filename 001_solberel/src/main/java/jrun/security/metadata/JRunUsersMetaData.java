/*
 * Wraps a jrun-users XML document as a security store. User and role wrappers are rebuilt from the
 * current child elements on every call, so each lookup, removal or iteration works on a fresh
 * snapshot. Adding a user or role copies its entry into this document, and names are never checked
 * for duplicates.
 */
package jrun.security.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import solberel.xml.XMLMetaData;

/**
 * A security store: the document &lt;jrun-users encryption="true|false"&gt; with its &lt;user&gt;
 * and &lt;role&gt; entries (jrun-users.dtd beside this class).
 */
public class JRunUsersMetaData extends XMLMetaData
{
    /**
     * An empty store, until importXML reads one.
     */
    public JRunUsersMetaData()
    {
        super("jrun-users");
    }

    /**
     * Whether the stored passwords are encrypted.
     */
    public boolean isEncryption()
    {
        // Only the exact text true turns encryption on; a missing attribute or any other value,
        // such as TRUE, reads as false.
        return "true".equals(element.getAttribute("encryption"));
    }

    public void setEncryption(boolean encryption)
    {
        // Written as the text true or false, which isEncryption reads back.
        element.setAttribute("encryption", String.valueOf(encryption));
    }

    public Iterator getUserMetaData()
    {
        List users = new ArrayList();
        // New wrappers are made over the user elements present now, so an iterator already handed
        // out does not see users added or removed later.
        List list = getElements("user");
        for (int i = 0; i < list.size(); i++) {
            users.add(new UserMetaData(this, (Element)list.get(i)));
        }
        return users.iterator();
    }

    public void addUser(UserMetaData user)
    {
        // join imports a deep copy of the user's element into this document and appends it after
        // the existing entries; a user of the same name is not looked for, so duplicates can be
        // added.
        user.join(this, element);
    }

    /**
     * The first user of that name, or null.
     */
    public UserMetaData getUser(String name)
    {
        for (Iterator it = getUserMetaData(); it.hasNext(); ) {
            UserMetaData user = (UserMetaData)it.next();
            // The comparison starts from the given name, so a null name throws
            // NullPointerException.
            if (name.equals(user.getUserName())) {
                return user;
            }
        }
        return null;
    }

    public void removeUser(String name)
    {
        // With duplicate names only the first entry goes; an unknown name does nothing.
        UserMetaData user = getUser(name);
        if (user != null) {
            user.remove();
        }
    }

    public Iterator getRoleMetaData()
    {
        List roles = new ArrayList();
        List list = getElements("role");
        for (int i = 0; i < list.size(); i++) {
            roles.add(new RoleMetaData(this, (Element)list.get(i)));
        }
        return roles.iterator();
    }

    public void addRole(RoleMetaData role)
    {
        // Same as addUser: a copy of the role's element is appended, and duplicate names are
        // allowed.
        role.join(this, element);
    }

    /**
     * The first role of that name, or null.
     */
    public RoleMetaData getRole(String name)
    {
        for (Iterator it = getRoleMetaData(); it.hasNext(); ) {
            RoleMetaData role = (RoleMetaData)it.next();
            if (name.equals(role.getRoleName())) {
                return role;
            }
        }
        return null;
    }

    public void removeRole(String name)
    {
        RoleMetaData role = getRole(name);
        if (role != null) {
            role.remove();
        }
    }
}
