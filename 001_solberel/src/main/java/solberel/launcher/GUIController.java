package solberel.launcher;

import java.io.File;
import java.io.StringReader;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import solberel.util.RB;

/**
 * The controller of the launcher window: starts, restarts and stops the view's chosen server
 * through the Launcher, waiting as the administration service does, and tells the view when the
 * operation is over.
 */
public class GUIController implements Observer {
    /**
     * Start waits 5 s, then checks once a second, so the first check comes at 6 s; the 30 s limit
     * counts from the start call.
     */
    private static final int MINIMUM_WAIT_START_SERVER = 5000;
    private static final int MAXIMUM_WAIT_START_SERVER = 30000;
    private static final int MAXIMUM_WAIT_STOP_SERVER = 10000;
    private static final int WAIT_POLLING_INTERVAL = 1000;

    private GUIModel model;
    private GUIView view;
    /** 1 running, 3 stopped, as the server's own events number them; 0 before any operation. */
    private int lastServerStatus = 0;

    public void setModel(GUIModel model) {
        this.model = model;
    }

    public void setView(GUIView view) {
        this.view = view;
    }

    public void update(Observable obs, Object arg) {
    }

    public int getLastServerStatus() {
        return lastServerStatus;
    }

    /**
     * Runs operation 2 (start), 3 (restart) or 4 (stop) on the view's server and blocks until it
     * is over.
     */
    public void handleEvent(int operation) {
        String server = view.getLastServer();
        try {
            if (operation == 3 || operation == 4) {
                stopServer(server);
            }
            // A restart starts the server only when the stop left it not running; if it outlives
            // the 10 s stop wait, no second JVM is started.
            if (operation == 2 || (operation == 3 && !Launcher.status(server))) {
                startServer(server);
            }
        } catch (Exception e) {
            // The failure is only reported; the finally block still refreshes the status and
            // releases the view.
            view.viewError(RB.getString(this, "GUIController.OperationFailed", server), e);
        } finally {
            // This is read after every operation, including a failed one, so it reflects the
            // process as it is now.
            lastServerStatus = Launcher.status(server) ? 1 : 3;
            model.updateStatus();
            // the table may have been sorted since the row was clicked
            for (int i = 0; i < view.tablemodel.getRowCount(); i++) {
                if (server.equals(view.tablemodel.getValueAt(i, 0))) {
                    view.selectedrow = i;
                }
            }
            // This must run last: the view is told the operation is over only after the status and
            // selection are current.
            view.setOperationCompleted(true);
        }
    }

    /** Starts the server and waits at least 5 s, and up to 30 s, for it to run. */
    private void startServer(String server) throws Exception {
        Launcher.process_start(server);
        long now = System.currentTimeMillis();
        // Even a server that runs at once is reported only after 6 s.
        Thread.sleep(MINIMUM_WAIT_START_SERVER);
        do {
            Thread.sleep(WAIT_POLLING_INTERVAL);
        } while (!Launcher.status(server) && System.currentTimeMillis() < now + MAXIMUM_WAIT_START_SERVER);
    }

    /** Stops the server and waits up to 10 s for it to end. */
    private void stopServer(String server) throws Exception {
        Launcher.stop(server);
        long now = System.currentTimeMillis();
        // The first check comes after a full second, so stopping a server that was not running
        // still costs 1 s.
        do {
            Thread.sleep(WAIT_POLLING_INTERVAL);
        } while (Launcher.status(server) && System.currentTimeMillis() < now + MAXIMUM_WAIT_STOP_SERVER);
    }

    /**
     * The text the XPath expression selects in the XML file, or null when the file can't be read
     * or the text is empty. DTDs are not fetched: each one reads as empty.
     */
    public static String getAttributeValue(String xmlFile, String xpath) {
        try {
            if (!new File(xmlFile).isFile()) {
                return null;
            }
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Every external entity, DTDs included, resolves to empty text, so parsing never reads
            // a DTD from disk or the network.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.parse(new File(xmlFile));
            // A path that selects nothing evaluates to the empty string, which is returned as
            // null.
            String value = XPathFactory.newInstance().newXPath().evaluate(xpath, doc).trim();
            return value.length() == 0 ? null : value;
        } catch (Exception e) {
            // Parse and XPath errors give null, the same as a missing file.
            return null;
        }
    }
}
