/*
 * Declares the management interface of a security manager service, built on ServiceMBean. It
 * covers configuration attributes (security domain, role mapping domain, auth config path,
 * shared-principal checking, guest access, trusted host), credential and role checks against a
 * named domain, and creating, looking up and closing security contexts. It also covers per-domain
 * editing of login modules given as Properties. No behaviour is defined here; implementations
 * supply all of it.
 */
package jrun.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import solberel.kernel.ServiceMBean;

public interface JRunSecurityManagerServiceMBean extends ServiceMBean
{    
    public void setSecurityDomain(String name);
    public String getSecurityDomain();
    
    public void setRoleMappingDomain(String name);
    public String getRoleMappingDomain();
    
    public void setAuthConfig(String path);
    public String getAuthConfig();
    
    public void setCheckForSharedPrincipals(boolean b);
    public boolean getCheckForSharedPrincipals();
    
    public boolean isGuestAccessAllowed();
    
    public void setGuestAccessAllowed(boolean guestAccessAllowed);
    
    public void setTrustedHost(String domain);
    
    public boolean isPrincipalValid(Principal principal, Object credential, String domain);
    
    public boolean isPrincipalInRole(Principal principal, Collection roles, String domain);
    
    /**
     * Authentication has three overloads: by Principal, by an untyped subject, or by subject
     * within an explicit domain. Each returns an untyped Object and may throw.
     */
    public Object authenticateSecurityContext(Principal principal, Object credential) throws Exception; 

    public Object authenticateSecurityContext(Object subject, Object credential) throws Exception;
    public Object authenticateSecurityContext(Object subject, Object credential, String domain) throws Exception;              

    public SecurityContext getSecurityContext(Object key);
    
    public void closeSecurityContext(Object key);
    
    public boolean checkSharedPrincipals(Collection params, SimplePrincipal caller);
    
    public SimplePrincipal getRunAsIdentityPrincipal(SimplePrincipal role);
    
    public JRunSecurityManager getJRunSecurityManager();
    
    public ArrayList getLoginModules(String domain);
    
    /**
     * Login modules are passed as Properties per domain; modify receives both the original and the
     * replacement Properties.
     */
    public void addLoginModule(String domain, Properties loginModule) throws JRunSecurityException; 
    public void removeLoginModule(String domain, Properties loginModule) throws JRunSecurityException; 
    public void modifyLoginModule(String domain, Properties origLoginModule, Properties loginModule) throws JRunSecurityException;           
}
