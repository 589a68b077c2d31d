/*
 * Empty management interface for SlowService; it adds nothing to ServiceMBean.
 */
package solberel.launcher;

import solberel.kernel.ServiceMBean;

public interface SlowServiceMBean extends ServiceMBean
{
}
