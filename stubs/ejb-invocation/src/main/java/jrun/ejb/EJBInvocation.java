/*
 * Stand-in for the EJB container (a host not rebuilt): the part the RMI broker dispatches to.
 */
package jrun.ejb;

/**
 * An invocation of an enterprise bean; the broker's invocation class carries it.
 */
public interface EJBInvocation
{
}
