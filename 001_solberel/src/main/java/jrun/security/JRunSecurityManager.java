package jrun.security;

/**
 * The security manager as its service hands it out (getJRunSecurityManager).
 */
public interface JRunSecurityManager
{
}
