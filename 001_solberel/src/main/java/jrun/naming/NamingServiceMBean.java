/*
 * Management interface of the naming service; it adds nothing to ServiceMBean.
 */
package jrun.naming;

import solberel.kernel.ServiceMBean;

public interface NamingServiceMBean extends ServiceMBean
{
}
