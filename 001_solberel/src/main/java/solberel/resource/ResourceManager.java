package solberel.resource;

/**
 * The resources a ResourceService manages for one service and path.
 */
public interface ResourceManager
{
}
