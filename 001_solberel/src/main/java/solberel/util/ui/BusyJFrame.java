package solberel.util.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A frame that can be marked busy while a long operation runs: it then shows the wait cursor and
 * its glass pane takes the mouse input, so the frame's controls can't be clicked. Dialogs opened
 * by the frame are windows of their own and stay usable.
 */
public class BusyJFrame extends JFrame
{
    public BusyJFrame(String title)
    {
        super(title);

        // A glass pane with mouse listeners catches the mouse events meant for the components
        // below it while it is visible.
        Component glass = getGlassPane();
        glass.addMouseListener(new MouseAdapter() {});
        glass.addMouseMotionListener(new MouseMotionAdapter() {});
        // The wait cursor belongs to the glass pane, so it shows exactly while the pane is
        // visible.
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Turns the busy state on or off. It may be called from any thread; off the event thread the
     * change is made later on the event thread, in call order.
     */
    public void setBusy(final boolean busy)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            // On the event thread the change is made at once.
            getGlassPane().setVisible(busy);
        } else {
            // Swing components are touched only on the event thread, so the frame may look idle
            // until this queued change runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getGlassPane().setVisible(busy);
                }
            });
        }
    }
}
