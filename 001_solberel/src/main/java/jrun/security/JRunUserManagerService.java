package jrun.security;

import java.io.File;
import java.io.Serializable;
import java.security.AccessController;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import jrun.security.metadata.JRunUsersMetaData;
import jrun.security.metadata.RoleMetaData;
import jrun.security.metadata.UserMetaData;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * Users and roles live in the two maps below and are mirrored into jrunUsersMetaData, which is
 * written to the securityStore file. Every mutator updates both sides before it persists.
 */
public class JRunUserManagerService
    extends ServiceAdapter
    implements JRunUserManager, JRunUserManagerServiceMBean
{
    public static final String JRUN_USERS = "jrun-users";

    /**
     * Maps user name to User. Each User keeps its own list of role names, so it must change
     * together with the Role member lists.
     */
    private HashMap users = new HashMap();

    /**
     * Maps role name to Role. Each Role holds its User members.
     */
    private HashMap roles = new HashMap();

    private String securityStore = null;

    /** Whether changes are persisted immediately or at the end. */
    private String persistTrigger = "immediate";

    /** Should we say we need to save and do it at the end. */
    private boolean dirty = false;

    /** Are passwords encrypted? */
    private boolean encrypted = false;

    /** Which Encryption algorithm to use? */
    private JRunCrypter encrypter = new JRunCrypterImpl(); 

    /** Flag to know if init has completed. */
    private boolean initComplete = false;

    /** List of all running JRunUser Managers */
    private static HashMap userManagers = new HashMap();

    /** Meta data which tracks all the user details */
    private JRunUsersMetaData jrunUsersMetaData = new JRunUsersMetaData();

    /** Get a reference to the user manager registered under the given name.
     */
    public static JRunUserManager getJRunUserManager(String objectName)
    {
        // The registry is static and shared by every instance. Returns null for a name that was
        // never registered.
        return (JRunUserManager) userManagers.get(objectName);
    }

    /** Set a particular user manager into the hash.
     */
    public static void setJRunUserManager(JRunUserManager um)
    {
        // Keyed by getName(). A second manager with the same name replaces the first.
        userManagers.put(um.getName(), um);
    }    

    /** This is where we do any startup of the User manager.
     */
    public void init()
        throws Exception
    {
        //Make sure that we are in a user managed list.
        setJRunUserManager(this);

        //start by importing any existing security store.
        try
        {
            // Import runs while initComplete is still false. The addRole and addUserToRole calls
            // inside it therefore add no metadata, because the records came from the file, and
            // persistChange writes nothing.
            importSecurityStore(securityStore);
        }
        catch (Exception e)
        {
            getLogger().logError(RB.getString(JRunUserManagerService.class,
                    "JRunUserManagerService.errorImportingSecurityStore", securityStore), e);
            // Rethrown so that init fails. The guest user is then not created and initComplete
            // stays false.
            throw e;
        } // catch

        //before adding changes, go ahead and make sure the guest user exists
        //if not, there is no password specified and create with no roles.
        if (!users.containsKey("guest"))
            addUser("guest", new String(), null);
        //indicate that we are done with init, so any change in the future
        //should be flushed to the file system.
        initComplete = true;
    } // init()

    public void destroy()
        throws Exception
    {
        //if we were dirty and trigger is 'end' then export
        if (dirty && persistTrigger.equals("end"))
            exportSecurityStore(securityStore);
        // Cleared in every case, so a later destroy writes nothing unless a new change sets it
        // again.
        dirty = false;
    } // destroy()

    public void stop()
        throws Exception
    {
    }

    /*************************** Attributes *************************/

    public void setSecurityStore(String storename)
    {
        securityStore = storename;
    }

    public String getSecurityStore()
    {
        return securityStore;
    }

    public String getEncrypterClass() 
    {
        return encrypter.getClass().getName();
    }
    
    public void setEncrypterClass(String encrypterClassName)
    {
        if (Trace.security)
            Trace.trace("Plugging in Encryption class: " + encrypterClassName);
        Class encClass = null;
        Object crypter = null;
        try
        {
            encClass = Class.forName(encrypterClassName);
            crypter = encClass.newInstance();
        }
        catch (Exception e)
        {
            getLogger().logError("Not able to use Encrypter class: " + encrypterClassName + 
                ", using default encryption instead", e);
        } // catch
        // A failed load leaves crypter null, and instanceof is false for null. Both failure paths
        // therefore keep whichever crypter is currently set.
        if (crypter instanceof JRunCrypter)
        {
            encrypter = (JRunCrypter) crypter;
        }
        else
        {
            getLogger().logError("Encrypter class: " + encrypterClassName + 
                " is not an instance of JRunCrypter, using default encryption instead");
        } // else
    } // setEncrypterClass()

    /**** User and Role manipulation Methods *****/

    public boolean isUser(String username)
    {
        return users.containsKey(username);
    }

    public boolean isRole(String rolename)
    {
        return roles.containsKey(rolename);
    }

    /**
     * Returns false without any change for a duplicate name. When encryption is on, the password
     * is stored encrypted. A null password stays null.
     */
    public synchronized boolean addUser(String username, String password, String description)
    {
        if (users.containsKey(username))
        {
            getLogger().logWarning(RB
                    .getString(JRunUserManagerService.class, "JRunUserManagerService.userAlreadyExists", username));
            return false;
        } // if

        User user = null;
        char pwArray[] = null;
        String encryptedPassword = null;

        if (encrypted)
        {
            encryptedPassword = (password == null) ? null : encrypter.encrypt(password);
            pwArray = (encryptedPassword == null) ? null : encryptedPassword.toCharArray();
        }
        else
        {
            pwArray = (password == null) ? null : password.toCharArray();
        } // else
        user = new User(username, pwArray, description);
        users.put(username, user);
        // log the user into the needed meta data
        UserMetaData um = new UserMetaData(username, encrypted ? encryptedPassword : password);
        if (description != null)
            um.setDescription(description);
        jrunUsersMetaData.addUser(um);
        // Before init completes this writes nothing. The guest user that init adds reaches the
        // store only when a later change is persisted.
        return persistChange();
    } // addUser()

    public synchronized boolean addRole(String roleName, String description)
    {
        //if rolename exists already then fail
        if (roles.containsKey(roleName))
            return false;

        //otherwise add the role name
        Role role = new Role(roleName, description);
        roles.put(roleName, role); //insert the role name

        //log into meta data
        if (initComplete)
        {
            // Reached only after init. During import the role already exists in the imported
            // metadata.
            RoleMetaData rm = new RoleMetaData(roleName, new ArrayList());
            if (description != null)
                rm.setDescription(description);
            jrunUsersMetaData.addRole(rm);
        }

        //if we are here success
        return persistChange();
    } // addRole()

    /**
     * Returns false for an unknown role, an unknown user, or an existing membership. The Role side
     * is updated first, then the metadata, then the user's role list.
     */
    public synchronized boolean addUserToRole(String rolename, String username)
    {
        //make sure rolename is valid, fail if not.
        if (!roles.containsKey(rolename))
            return false;
        //get handle on role object
        Role role = (Role) roles.get(rolename);

        //if the username doesn't exist, creat error that has them create first
        if (!users.containsKey(username))
        {
            getLogger().logWarning(RB.getString(JRunUserManagerService.class, "JRunUserManagerService.createUserFirst",
                    username));
            return false;
        } // if

        //get handle on user object
        User user = (User) users.get(username);

        //then add that user to the associated role
        if (role.addMember(user))
        {
            if (initComplete)
            {
                //log into meta data
                RoleMetaData rm = jrunUsersMetaData.getRole(rolename);
                if (rm != null)
                    rm.addUserName(username);
            }

            //log a reference back through the user object
            if (user.addRoleName(rolename))
                return persistChange();
            else
                return false;
        } // if

        //otherwise fail
        return false;
    } // addUserToRole()

    /**
     * Returns how many users were newly added. Each addition is persisted on its own, and then the
     * store is persisted once more. If that final step fails the result is 0, although the
     * additions stay in memory. A null collection throws NullPointerException.
     */
    public synchronized int addUsersToRole(String rolename, Collection usernames)
    {
        int count = 0;
        //make sure rolename is valid, fail if not.
        if (!roles.containsKey(rolename))
        {
            getLogger().logWarning(RB.getString(JRunUserManagerService.class, "JRunUserManagerService.createRoleFirst",
                    rolename));
            return 0;
        } // if
        Iterator e = usernames.iterator();
        while (e.hasNext())
        {
            String thisUserName = (String) e.next();
            if (addUserToRole(rolename, thisUserName))
                count++;
        } // while
        if (persistChange())
            return count;
        else
            return 0;
    } // addUsersToRole()

    /**
     * Detaches the user from every role, both the live Role and its metadata, before dropping the
     * user record.
     */
    public synchronized boolean removeUser(String username)
    {
        //fail if the user doesn't exist
        if (!users.containsKey(username))
        {
            getLogger().logWarning(RB.getString(JRunUserManagerService.class, "JRunUserManagerService.deletingInvalidUser",
                    username));
            return false;
        } // if

        //go ahead and remove any references to the user
        User thisUser = (User) users.get(username);
        // The loop changes only the roles and the metadata, never this user's list, so the
        // iterator stays valid.
        Iterator i = thisUser.getRoleNames();
        while (i.hasNext())
        {
            String rolename = (String) i.next();
            Role thisRole = (Role) roles.get(rolename);
            thisRole.removeMember(thisUser);

            RoleMetaData rm = jrunUsersMetaData.getRole(rolename);
            rm.removeUserName(username);
        } // while

        //then remove user proper
        users.remove(username);
        jrunUsersMetaData.removeUser(username);
        return persistChange();
    } // removeUser()

    /**
     * Role.removeMember always returns true, so false here means only an unknown role or user, or
     * a user whose list lacks the role.
     */
    public synchronized boolean removeFromRole(String rolename, String username)
    {
        //get handle on the objects
        Role thisRole = (Role) roles.get(rolename);
        User thisUser = (User) users.get(username);

        //going to be real and non-forgiving here.
        if ((thisRole == null) || (thisUser == null))
            return false;

        //from the role object, try and remove the user
        if (thisRole.removeMember(thisUser))
        {
            RoleMetaData rm = jrunUsersMetaData.getRole(rolename);
            rm.removeUserName(username);

            //from the user object, try and remove the rolename
            if (thisUser.removeRoleName(rolename))
            {
                return persistChange();
            } // if
            else
                return false;
        } // if
        else
            return false;
    } // removeFromRole()

    /**
     * Removing from the map first yields the member list. A missing role returns false with
     * nothing changed.
     */
    public synchronized boolean removeRole(String roleName)
    {
        //remove the role from the role list
        //first remove the role, if it exists to get the member list
        Role thisRole = (Role) roles.remove(roleName);

        //then go ahead and remove any members.
        //if thisRole is non-nul then there are members to find.
        if (thisRole == null)
            return false;

        // removeRoleName changes each user's list, not this Vector, so the enumeration is
        // unaffected.
        Enumeration e = thisRole.members();
        while (e.hasMoreElements())
        {
            User u = (User) e.nextElement();
            //now go to the user and ask them to remove the role as well
            if (u != null)
                u.removeRoleName(roleName);
        }

        jrunUsersMetaData.removeRole(roleName);
        return persistChange();
    } // removeRole()

    public char[] getPassword(String username)
    {
        // get the password 
        RuntimePermission perm = new RuntimePermission("getSecurityContext");
        // Throws AccessControlException unless every caller on the stack holds this permission,
        // whether or not a security manager is installed.
        AccessController.checkPermission(perm);

        User thisUser = (User) users.get(username);

        //fail if it isn't found
        if (thisUser == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidUserName", username));
            return null;
        } // if
        // Returns the stored array itself, which is in encrypted form when encryption is on.
        return thisUser.getPassword();
    } // getPassword()

    public String getPasswordString(String username)
    {
        // get the password 
        RuntimePermission perm = new RuntimePermission("getSecurityContext");
        AccessController.checkPermission(perm);

        User thisUser = (User) users.get(username);

        //fail if it isn't found
        if (thisUser == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidUserName", username));
            return null;
        } // if

        char password[] = thisUser.getPassword();
        if (password != null)
        {
            return new String(password);
        }
        else
            return null;
    } // getPasswordString()

    /**
     * A null role name means all users. An unknown role yields an empty list. A new list is always
     * returned.
     */
    public Collection getUsers(String roleName)
    {
        //if they want the entire list
        if (roleName == null)
        {
            return new ArrayList(users.keySet());
        } // if

        //else they want just the users in the requested role.
        ArrayList roleUsers = new ArrayList();

        // get the role and make sure it is valid
        Role thisRole = (Role) roles.get(roleName);

        //fail if rolename is invalid
        if (thisRole == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidRoleName", roleName));
            return roleUsers;
        } // if

        //get members
        Enumeration e = thisRole.members();
        while (e.hasMoreElements())
        {
            User u = (User) e.nextElement();
            roleUsers.add(u.getName());
        } // while
        return roleUsers;
    } // getUsers()

    /**
     * A null user name means all roles. An unknown user yields an empty list.
     */
    public Collection getRoles(String userName)
    {
        //if they want the entire list
        if (userName == null)
        {
            return new ArrayList(roles.keySet());
        } // if

        //else they want just the roles for an individual user.
        ArrayList rolenames = new ArrayList();

        // get the user and make sure it is valid
        User thisUser = (User) users.get(userName);

        //fail if username is invalid
        if (thisUser == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidRoleName", userName));
            return rolenames;
        } // if

        //Iterate over the roles of this user and 
        //add them to the collection
        Iterator iter = thisUser.getRoleNames();
        while (iter.hasNext())
        {
            String thisRoleName = (String) iter.next();
            rolenames.add(thisRoleName);
        } // while
        return rolenames;
    } // getRoles()

    /**
     * An unknown user is never in any role.
     */
    public boolean isUserInRole(String username, String rolename)
    {
        // get the user and make sure it is valid
        User thisUser = (User) users.get(username);

        //fail if username is invalid
        if (thisUser == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidUserName", username));
            return false;
        } // if

        //pass this request to that instance of the username stored in a role
        return thisUser.isUserInRole(rolename);
    } // isUserInRole()

    /** This method is used to flush the memory of this user manager.
     */
    public synchronized void clearAll()
    {
        // Clears only the in-memory maps. The metadata and the store file are left untouched and
        // nothing is persisted.
        users.clear();
        roles.clear();
    } // clearAll()

    public boolean isEncrypted()
    {
        return encrypted;
    }

    /**
     * Passwords are re-encrypted only after init and only when switching from off to on. During
     * import the stored strings are already in encrypted form, so only the flag changes. Switching
     * off leaves every stored password as it is.
     */
    public void setEncrypted(boolean encrypted)
    {
        if (initComplete)
        {
            //if we are turning encryption on then encrypt all currently unencrypted passwords
            if ((!this.encrypted) && encrypted && (encrypter != null))
            {
                // get the list of user names
                Iterator it = users.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry userEntry = (Map.Entry) it.next();
                    String userName = (String) userEntry.getKey();
                    User user = (User) userEntry.getValue();
                    char[] password = user.getPassword();
                    if (password != null)
                    {
                        // set the new encrypted password on the user
                        String userPassword = new String(password);
                        String newPassword = encrypter.encrypt(userPassword);
                        // The flag is still false at this point, so changePassword takes the plain
                        // branch. It compares the plain old password and stores the encrypted
                        // string verbatim. Only values change, so the entry iterator stays valid.
                        changePassword(userName, userPassword, newPassword);
                    } // if
                } // while
            } // if            
        } // if
        // change the property setting
        this.encrypted = encrypted;
        // Flipped after the loop so that the loop above keeps its plain-text comparison.
        jrunUsersMetaData.setEncryption(encrypted);
        persistChange();
    } // setEncrypted()

    public String getRoleDescription(String roleName)
    {
        // get the role description
        Role thisRole = (Role) roles.get(roleName);
        if (thisRole != null)
            return thisRole.getDescription();
        getLogger()
                .logWarning(
                        RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidRoleName", roleName));
        return null;
    } // getRoleDescription()

    public String getUserDescription(String userName)
    {
        // get the user description
        User thisUser = (User) users.get(userName);
        if (thisUser != null)
            return thisUser.getDescription();
        getLogger().logWarning(
                RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidUserName", userName));
        return null;
    } // getUserDescription()

    public boolean changeUserDescription(String username, String newdescription)
    {
        // get the user and make sure it is valid
        User thisUser = (User) users.get(username);

        //fail if username is invalid
        if (thisUser == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidUserName", username));
            return false;
        } // if

        // set the new description on the user
        thisUser.description = newdescription;

        // set the new description on the meta data
        UserMetaData um = jrunUsersMetaData.getUser(username);
        if (um != null)
            um.setDescription(newdescription);
        return persistChange();
    } // changeUserDescription()

    public boolean changeRoleDescription(String rolename, String newdescription)
    {
        // get the role
        Role thisRole = (Role) roles.get(rolename);

        //going to be real and non-forgiving here.
        if (thisRole == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidRoleName", rolename));
            return false;
        } // if

        // re-set the description
        thisRole.description = newdescription;

        // re-set the description in the meta-data
        RoleMetaData rm = jrunUsersMetaData.getRole(rolename);
        if (rm != null)
            rm.setDescription(newdescription);
        return persistChange();
    } // changeRoleDescription()

    /**
     * Before init this only reports success. With "immediate" the whole store is exported. Any
     * other trigger just marks the store dirty, and destroy exports only when the trigger is
     * "end". A failed export returns false, but the in-memory change is not undone.
     */
    private boolean persistChange()
    {
        try
        {
            if (initComplete)
            {
                if (persistTrigger.equals("immediate"))
                {
                    exportSecurityStore(securityStore);
                }
                else
                {
                    dirty = true;
                }
            }
            return true;
        }
        catch (Exception e)
        {
            getLogger()
                    .logError(
                            RB.getString(JRunUserManagerService.class,
                                    "JRunUserManagerService.errorPersistingChange", securityStore), e);
            return false;
        } // catch
    } // persistChange()

    /**
     * A null fileName makes the File constructor throw NullPointerException.
     */
    protected void importSecurityStore(String fileName)
        throws Exception
    {
        File file = new File(fileName);
        jrunUsersMetaData.importXML(file.toURL());
        if (jrunUsersMetaData.isEncryption())
            setEncrypted(true);

        //go ahead and add in any users
        Iterator iterator = jrunUsersMetaData.getUserMetaData();
        while (iterator.hasNext())
        {
            UserMetaData userMetaData = (UserMetaData) iterator.next();
            // When a name repeats in the file, the first record wins and later ones only log a
            // warning.
            if (!users.containsKey(userMetaData.getUserName()))
            {
                String password = userMetaData.getPassword();
                // The password is kept exactly as read, encrypted or not.
                User user = new User(userMetaData.getUserName(), password == null ? null : password.toCharArray(),
                        userMetaData.getDescription());
                users.put(userMetaData.getUserName(), user);
            }
            else
            {
                getLogger().logWarning(
                        RB.getString(JRunUserManagerService.class, "JRunUserManagerService.userAlreadyExists",
                                userMetaData.getUserName()));
            } // else
        } // while

        //then go back and add the roles and the appropriate users to each.
        //Otherwise on import roles would be blank because the users
        //wouldn't exist yet.
        Iterator roleIterator = jrunUsersMetaData.getRoleMetaData();
        while (roleIterator.hasNext())
        {
            RoleMetaData roleMetaData = (RoleMetaData) roleIterator.next();
            if (addRole(roleMetaData.getRoleName(), roleMetaData.getDescription()))
            {
                Iterator usernameIterator = roleMetaData.getUserNames();
                while (usernameIterator.hasNext())
                {
                    String username = (String) usernameIterator.next();
                    addUserToRole(roleMetaData.getRoleName(), username);
                } // while
            } // if
        } // while                
    } // importSecurityStore()

    /**
     * Sets the target file and the document identifiers on every call, then writes the whole
     * metadata document. Errors are logged and rethrown so that persistChange reports false.
     */
    protected void exportSecurityStore(String filename)
        throws Exception
    {
        try
        {
            //set the filename of the document
            File outFile = new File(filename);
            jrunUsersMetaData.setMetaDataSource(outFile);
            //set document public id
            jrunUsersMetaData.setPublicID("-//Macromedia, Inc.//DTD jrun-users 4.0//EN");
            jrunUsersMetaData.setSystemID("http://jrun.lanvadex.com/dtds/jrun-users.dtd");
            jrunUsersMetaData.exportDocument();
            return;
        }
        catch (Exception e)
        {
            getLogger().logError(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.errorExportingSecurityStore",
                            filename), e);
            throw e;
        } // catch
    } // exportSecurityStore()

    /**
     * Returns false for an unknown user, a wrong old password, or, in plain mode, a null new
     * password.
     */
    public synchronized boolean changePassword(String username, String oldpassword, String newpassword)
    {
        //make sure user name is valid
        User thisUser = (User) users.get(username);
        if (thisUser == null)
        {
            getLogger().logWarning(
                    RB.getString(JRunUserManagerService.class, "JRunUserManagerService.invalidUserName", username));
            return false;
        } // if
        //make sure old password is correct
        //simple case where we have a direct access
        if (!encrypted)
        {
            char[] pw = thisUser.password;
            // The stored password and oldpassword must both be non-null here. Either being null
            // throws NullPointerException.
            char[] oldpasswordChar = oldpassword.toCharArray();
            char[] newpasswordChar = (newpassword == null) ? null : newpassword.toCharArray();
            if (!passwordsMatch(pw, oldpasswordChar))
            {
                getLogger().logWarning(
                        RB.getString(this, "JRunUserManagerService.BadOldPassword", username));
                return false;
            } // if
            if (newpassword == null)
            {
                getLogger().logWarning(
                    RB.getString(this, "JRunUserManagerService.NullNewPassword", username));
                return false;
            } // if
            //now set new password
            thisUser.password = new char[newpasswordChar.length];
            System.arraycopy(newpasswordChar, 0, thisUser.password, 0, newpasswordChar.length);
        }
        else
        {
            //encrypted passwords cannot be decrypted, so let the crypter compare them
            if (!encrypter.matches(new String(thisUser.password), oldpassword))
                return false;
            //now set new password
            String encryptedPassword = encrypter.encrypt(newpassword);
            char[] newpasswordChar = encryptedPassword.toCharArray();
            thisUser.password = new char[newpasswordChar.length];
            System.arraycopy(newpasswordChar, 0, thisUser.password, 0, newpasswordChar.length);
        } // else
        // persist the changed password onto the user meta data            
        UserMetaData um = jrunUsersMetaData.getUser(username);
        // The metadata gets the stored form, which is encrypted when encryption is on.
        um.setPassword(new String(thisUser.password));
        return persistChange();
    } // changePassword()

    /** Compares two passwords without stopping at the first differing character. */
    private static boolean passwordsMatch(char[] expected, char[] actual)
    {
        // Folds the length difference and every character difference into one value. The loop
        // stops only at the shorter length, not at the first mismatch. With "abc" and "abd",
        // 'c'^'d' is 7, so the result is false. With "abc" and "abcd", 3^4 is 7, so the result is
        // false even though the prefix matches.
        int diff = expected.length ^ actual.length;
        int n = Math.min(expected.length, actual.length);
        for (int i = 0; i < n; i++)
            diff |= expected[i] ^ actual[i];
        return diff == 0;
    } // passwordsMatch()

    /** Internal class to represent a role as a group.
     */
    private class Role extends SimplePrincipal implements Group, Serializable
    {
        /** Variable to hold array of users for a particular role. */
        private Vector members;

        private String description = null;

        /** Constructor to pass the rolename to our internal object. */
        public Role(String name, String description)
        {
            super(name);
            this.members = new Vector();
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        } // getDescription()

        /**
         * Counts only the principals that were newly added.
         */
        public int addMembers(ArrayList newMembers)
        {
            int count = 0;
            for (int i = 0; i < newMembers.size(); i++)
                if (addMember((Principal) newMembers.get(i)))
                    count++;
            return count;
        } // addMembers()

        /**
         * Duplicates are refused, so a user appears in a role at most once.
         */
        public boolean addMember(Principal user)
        {
            //add a new user, but make sure they aren't already there.
            if (!isMember(user))
            {
                members.add(user);
                return true;
            }
            return false;
        }

        public boolean isMember(Principal user)
        {
            for (int i = 0; i < members.size(); i++)
            {
                // Every member must be a User, or this cast fails.
                User u = (User) members.elementAt(i);
                if (u.equals(user))
                {
                    return true;
                }
            }
            return false;
        }

        public Enumeration members()
        {
            return members.elements();
        }

        /**
         * Returns true even when the user was not a member.
         */
        public boolean removeMember(Principal user)
        {
            //just throw away current user and return positive result
            members.removeElement(user);
            return true;
        }
    } // class Role

    /** Live User object.
     * The password is kept as stored, whether encrypted or not; the
     * service and the meta data deal with the encryption.
     */
    class User extends SimplePrincipal implements Serializable
    {
        /**
         * Holds the password in its stored form, which may be encrypted.
         */
        private char[] password;

        private java.util.ArrayList rolenames;

        private String description = null;

        /** Constructor to pass the username to our internal object. */
        public User(String username, char[] password, String description)
        {
            super(username);
            this.password = password;
            this.rolenames = new java.util.ArrayList();
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        } // getDescription()

        public char[] getPassword()
        {
            return password;
        }

        /**
         * Always appends, even a duplicate. addUserToRole calls this only after Role.addMember has
         * refused duplicates.
         */
        public boolean addRoleName(String rolename)
        {
            rolenames.add(rolename);
            return true;
        }

        public boolean removeRoleName(String rolename)
        {
            int size = rolenames.size();
            for (int i = 0; i < size; i++)
            {
                String thisRoleName = (String) rolenames.get(i);
                if (thisRoleName.equals(rolename))
                {
                    // ArrayList.remove(Object) drops the first equal entry only.
                    rolenames.remove(rolename);
                    return true;
                }
            }
            return false;
        }

        /** Determine if a particular role is associated with this user.
         * @return TRUE = yes, FALSE = no
         */
        public boolean isUserInRole(String rolename)
        {
            // Logs at debug level on every check, including the full role list.
            JRunUserManagerService.this.getLogger().logDebug(
                    "user " + getName() + " in role " + rolename
                            + ", list = " + rolenames);
            for (int i = 0; i < rolenames.size(); i++)
            {
                String thisRoleName = (String) rolenames.get(i);
                if (thisRoleName.equals(rolename))
                {
                    return true;
                }
            } // for
            return false;
        } // isUserInRole()

        public final Iterator getRoleNames()
        {
            return rolenames.iterator();
        } // getRoleNames()
    } // class User
} // class JRunUserManagerService
