/*
 * Management interface through which the service's database entries are set.
 */
package solberel.samples;

import solberel.kernel.ServiceMBean;

public interface PointBaseServiceMBean extends ServiceMBean {

   public void setDatabase( String dbinfo );
}
