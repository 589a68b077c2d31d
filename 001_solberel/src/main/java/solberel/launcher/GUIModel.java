package solberel.launcher;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import solberel.server.ServerManagement;
import solberel.server.metadata.ServerMetaData;
import solberel.xml.MetaDataException;

/**
 * The model of the launcher window: the servers of the installation's registry and whether each
 * one runs, as the Launcher last found it.
 */
public class GUIModel extends Observable {
    private Vector serverNames = new Vector();
    /**
     * Servers that have left the registry keep their last entry here.
     */
    private Hashtable running = new Hashtable();

    /** Reads the server names from the registry again. */
    public void refreshServers() throws MetaDataException {
        Vector names = new Vector();
        Iterator servers = ServerManagement.getServersMetaData().getServers();
        while (servers.hasNext()) {
            names.add(((ServerMetaData)servers.next()).getName());
        }
        // The vector is replaced, not cleared, so callers holding the old collection keep the old
        // names.
        serverNames = names;
    }

    /** Asks the Launcher whether each server runs, and tells the observers. */
    public void updateStatus() {
        Iterator it = serverNames.iterator();
        while (it.hasNext()) {
            String name = (String)it.next();
            // Each server costs one Launcher.status call, which reads its pid file.
            running.put(name, Boolean.valueOf(Launcher.status(name)));
        }
        setChanged();
        // Without setChanged, notifyObservers would tell no one.
        notifyObservers();
    }

    public Collection getServerNames() {
        return serverNames;
    }

    public boolean isRunning(String server) {
        // A null server, or one not yet checked, reads as not running.
        return server != null && Boolean.TRUE.equals(running.get(server));
    }

    public static boolean isNullString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
