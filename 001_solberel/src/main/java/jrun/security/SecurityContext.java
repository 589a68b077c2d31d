package jrun.security;

/**
 * What the security manager keeps for an authenticated caller, found again by the key that
 * authenticateSecurityContext returned.
 */
public interface SecurityContext
{
}
