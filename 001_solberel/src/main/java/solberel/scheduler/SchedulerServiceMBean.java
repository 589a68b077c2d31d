/*
 * Combines ServiceMBean with Scheduler's scheduling calls into the one interface SchedulerService
 * implements.
 */
package solberel.scheduler;

import solberel.kernel.ServiceMBean;

public interface SchedulerServiceMBean extends ServiceMBean, Scheduler
{
}
