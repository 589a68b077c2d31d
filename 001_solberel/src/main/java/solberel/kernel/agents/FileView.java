package solberel.kernel.agents;

import java.io.Serializable;

/**
 * Receives the lines of a file read by JRunAdminService.readFile, one call per line; it travels
 * to the server and back, so it is Serializable.
 */
public interface FileView extends Serializable
{
    /**
     * @return 1 to stop reading, anything else to go on
     */
    public int readLine(int lineNumber, String line);
}
