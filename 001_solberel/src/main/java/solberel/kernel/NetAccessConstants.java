/*
 * Declares no constants or methods at all.
 */
package solberel.kernel;

public interface NetAccessConstants
{
}
