package solberel.util;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Binding under a compound name such as "jdbc/app/ds" in a context where the intermediate
 * contexts ("jdbc", "jdbc/app") may not exist yet: the missing ones are created first.
 */
public class ContextUtil
{
    /**
     * Binds obj under name in ctx, creating the intermediate subcontexts.
     * @throws javax.naming.NameAlreadyBoundException if name is already bound
     */
    public static void bind(Context ctx, String name, Object obj) throws NamingException
    {
        Name n = new CompositeName(name);
        // For "jdbc/app/ds" the parent is jdbc/app and "ds" is bound there.
        getParentContext(ctx, n).bind(n.get(n.size() - 1), obj);
    }

    /**
     * Binds obj under name in ctx, replacing any object bound there, creating the intermediate
     * subcontexts.
     */
    public static void rebind(Context ctx, String name, Object obj) throws NamingException
    {
        Name n = new CompositeName(name);
        getParentContext(ctx, n).rebind(n.get(n.size() - 1), obj);
    }

    /**
     * The context holding the last component of name, looked up (or created where missing) one
     * component at a time from ctx.
     */
    private static Context getParentContext(Context ctx, Name name) throws NamingException
    {
        Context current = ctx;
        // Every component but the last: "jdbc", then "app".
        for (int i = 0; i < name.size() - 1; i++) {
            String component = name.get(i);
            try {
                // A component bound to something that isn't a Context throws ClassCastException.
                current = (Context)current.lookup(component);
            } catch (NameNotFoundException nnf) {
                // Only a missing name is created; other naming errors propagate.
                current = current.createSubcontext(component);
            }
        }
        return current;
    }
}
