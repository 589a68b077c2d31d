package jrun.security;

import java.util.Collection;

/**
 * A server's users and roles, as a user manager keeps them for the security manager and the
 * administration: users with their (possibly encrypted) passwords and descriptions, roles with
 * their descriptions and member users. Changes return false, or a count of 0, when refused.
 */
public interface JRunUserManager
{
    public String getName();

    public boolean isUser(String username);

    public boolean isRole(String rolename);

    public boolean addUser(String username, String password, String description);

    public boolean removeUser(String username);

    public boolean changePassword(String username, String oldpassword, String newpassword);

    public boolean changeUserDescription(String username, String newdescription);

    public String getUserDescription(String userName);

    public boolean addRole(String roleName, String description);

    public boolean removeRole(String roleName);

    public boolean changeRoleDescription(String rolename, String newdescription);

    public String getRoleDescription(String roleName);

    public boolean addUserToRole(String rolename, String username);

    /**
     * Returns how many of the names were added to the role, 0 when every one was refused.
     */
    public int addUsersToRole(String rolename, Collection usernames);

    public boolean removeFromRole(String rolename, String username);

    /**
     * The users in the role, or every user for null.
     */
    public Collection getUsers(String roleName);

    /**
     * The user's roles, or every role for null.
     */
    public Collection getRoles(String userName);

    public boolean isUserInRole(String username, String rolename);

    /**
     * The stored password, encrypted when encryption is on. The caller needs
     * RuntimePermission("getSecurityContext").
     */
    public char[] getPassword(String username);

    /**
     * The same stored value as getPassword, as a String, so it too may be encrypted.
     */
    public String getPasswordString(String username);

    public boolean isEncrypted();

    public void setEncrypted(boolean encrypted);

    public void clearAll();
}
