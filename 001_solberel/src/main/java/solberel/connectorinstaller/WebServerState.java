/*
 * Keeps one of four states in a single int that starts as unknown. Each setter overwrites it, so
 * the last call wins, and exactly one of the is-methods is true at any time.
 */
package solberel.connectorinstaller;

/**
 * The state of a web server: started, stopped, disabled (an NT service set to disabled) or,
 * when it can't be told, unknown.
 */
public class WebServerState {
    private static final int UNKNOWN = 0;
    private static final int STARTED = 1;
    private static final int STOPPED = 2;
    private static final int DISABLED = 3;

    /**
     * A state that was never set reads as unknown, and toString prints it as "unknown".
     */
    private int state = UNKNOWN;

    public WebServerState() {
    }

    public void setStarted() {
        state = STARTED;
    }

    public void setStopped() {
        state = STOPPED;
    }

    public void setDisabled() {
        state = DISABLED;
    }

    public boolean isStarted() {
        return state == STARTED;
    }

    public boolean isStopped() {
        return state == STOPPED;
    }

    public boolean isDisabled() {
        return state == DISABLED;
    }

    public boolean isUnknown() {
        return state == UNKNOWN;
    }

    public String toString() {
        switch (state) {
            case STARTED :
                return "started";
            case STOPPED :
                return "stopped";
            case DISABLED :
                return "disabled";
            // Only UNKNOWN gets here, since the setters store no other value.
            default :
                return "unknown";
        }
    }
}
