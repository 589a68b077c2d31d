package solberel.metrics;

/**
 * The figures a MetricsService keeps for a service.
 */
public interface Metrics
{
}
