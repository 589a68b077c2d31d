package solberel.launcher;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows an error: its description, then the stack trace of its cause.
 */
public class ErrorDialog extends GUILogDialog {

    public ErrorDialog(GUIView owner, String title, String description, Throwable t) {
        super(owner, title, description + GUIView.NEWLINE + GUIView.NEWLINE + stackTrace(t));
    }

    private static String stackTrace(Throwable t) {
        // With no cause the text is the description and its two trailing separators, with no trace
        // after them.
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
