package solberel.connectorinstaller;

/**
 * A web server could not be started, stopped or restarted. The callers log it and go on.
 */
public class WebServerException extends Exception {
    private String webServer;

    /**
     * @param webServer web server code, either IIS, Apache, NES, or Zeus
     * @param msg localized message
     */
    public WebServerException(String webServer, String msg) {
        super(msg);
        this.webServer = webServer;
    }

    public String getWebServer() {
        return webServer;
    }
}
