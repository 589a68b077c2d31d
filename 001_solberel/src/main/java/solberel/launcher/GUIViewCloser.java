package solberel.launcher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the launcher window ends the launcher, as its Exit button does.
 */
class GUIViewCloser extends WindowAdapter {
    private GUIView view;

    GUIViewCloser(GUIView view) {
        this.view = view;
    }

    public void windowClosing(WindowEvent e) {
        // The status panel is destroyed before the window; the JVM then ends with exit status 1.
        view.statusPanel.destroy();
        view.dispose();
        System.exit(1);
    }
}
