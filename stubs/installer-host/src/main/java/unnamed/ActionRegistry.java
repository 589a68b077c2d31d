// Stand-in for the installer host's internal action registry: the actions it offers, by class, with their names and icons.
package unnamed;

import java.util.Hashtable;

public class ActionRegistry {

    public static Hashtable names = new Hashtable();

    public static void register(Class action, String name, String icon) {
        names.put(action, name);
    }
}
