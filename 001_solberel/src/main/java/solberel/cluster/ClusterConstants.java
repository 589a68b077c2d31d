package solberel.cluster;

/**
 * Constants of the cluster classes; none is named by them yet.
 */
public interface ClusterConstants
{
}
