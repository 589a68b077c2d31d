package solberel.connectorinstaller;

/**
 * An error of the connector installer; its message is already localized.
 */
public class ConnectorInstallerException extends Exception {

    public ConnectorInstallerException(String msg) {
        super(msg);
    }
}
