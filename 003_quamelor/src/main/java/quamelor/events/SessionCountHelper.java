package quamelor.events;

import java.io.File;
import java.io.IOException;

import util.FileUtils;

/**
 * Reads and writes the session count kept as a decimal number in the session count file.
 */
public class SessionCountHelper {

    public SessionCountHelper() {
    }

    /**
     * The count in the file; a missing or empty file counts as 0.
     */
    public int getCurSessions(String path) throws IOException {
        // Trimmed so a trailing newline does not break parseInt; any other text throws
        // NumberFormatException.
        String count = FileUtils.fileToString(new File(path)).trim();
        if (count.length() == 0)
            return 0;
        return Integer.parseInt(count);
    }

    /**
     * Writes the count to the file, replacing what it held.
     */
    public void setCurSessions(int count, String path) throws IOException {
        // The number is written with no newline.
        FileUtils.stringToFile(Integer.toString(count), path);
    }
}
