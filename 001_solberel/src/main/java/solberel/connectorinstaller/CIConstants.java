package solberel.connectorinstaller;

/**
 * Constants of the connector installer.
 */
public interface CIConstants {
    /** The value of a setting that is not known (yet). */
    String UNKNOWN_VALUE = "unknown";
}
