package solberel.scheduler;

import javax.management.ObjectInstance;

import solberel.kernel.ServiceAdapter;
import solberel.metrics.Metrics;

public abstract class ThreadPoolService extends ServiceAdapter implements ThreadPoolServiceMBean
{
	/**
	 * getMetricsPrefix() runs here, while the superclass is being constructed and before any
	 * subclass field or constructor body, so an override must not rely on subclass state.
	 */
	protected ThreadPool threadPool = new ThreadPool(getMetricsPrefix());
	protected Metrics metrics;

	public ThreadPoolService()
	{
		// Defaults are at most 20 handler threads, at least 1, 10 active and a 20 second idle
		// wait; the MBean setters can change them afterwards.
		setMaxHandlerThreads(20);
		setMinHandlerThreads(1);
		setActiveHandlerThreads(10);
		setThreadWaitTimeout(20);	
	}
	
	public void init() throws Exception
	{
		super.init();
		this.metrics = createMetrics();
		// The pool is initialized with whatever createMetrics returned, null included.
		threadPool.init(getRunnableFactory(), this.metrics);
	}

	public void start() throws Exception
	{
		super.start();
		threadPool.start();
	}

	public abstract RunnableFactory getRunnableFactory();
	public Metrics getMetrics()
		{ return metrics; }

	/**
	 * Returns null when no MetricsService MBean is found, when the invocation throws, or when its
	 * result is not a Metrics.
	 */
	public Metrics createMetrics()
	{
		Metrics metrics = null;

		// if the metric service MBean is present, use that for getting the metrics;
		// otherwise no metrics object is returned
		ObjectInstance oi = findObjectInstance("MetricsService");
		if (oi != null)
		{
			try {
				Object o = invokeMethod(oi.getObjectName(), "getMetricsService", null, null);
				if (o instanceof Metrics)
					metrics = (Metrics)o;
			}
			catch (Exception ex) { }
		}
		return metrics;
	}

	public abstract String getMetricsPrefix();

	public int getMinHandlerThreads()
		{ return threadPool.minHandlers; }
	public void setMinHandlerThreads(int minThreads)
		{ threadPool.setMinThreads(minThreads); }

	public int getMaxHandlerThreads()
		{ return threadPool.maxHandlers; }
	public void setMaxHandlerThreads(int maxThreads)
		{ threadPool.setMaxThreads(maxThreads); }
	public int getActiveHandlerThreads()
		{ return threadPool.activeHandlers; }
	public void setActiveHandlerThreads(int activeThreads)
		{ threadPool.setActiveThreads(activeThreads); }

	/**
	 * Sets the Idle Thread Wait Timeout
	 *
	 * @param timeoutSeconds  Idle Thread Wait Timeout
	 */
	public void setThreadWaitTimeout(int timeoutSeconds)
	{
		threadPool.setThreadWaitTimeout(timeoutSeconds);
	}
	
	/**
	 * Returns the Idle Thread Wait Timeout
	 *
	 * @return int Idle Thread Wait Timeout
	 */
	public int getThreadWaitTimeout()
	{
		return threadPool.getThreadWaitTimeout();
	}
}
