package solberel.util;

import java.util.StringTokenizer;

/**
 * Turns a method's parameter types into a string that travels with a remote Invocation, and back.
 * The signature is the parameter class names (Class.getName) separated by commas, for example
 * "int,java.lang.String,[J"; a method without parameters gives "".
 */
public class MethodUtils
{
    /**
     * Class.forName can't load primitive types by name, so their names are matched here; void is
     * not included.
     */
    private static final Class[] PRIMITIVES = {
        Boolean.TYPE, Byte.TYPE, Character.TYPE, Short.TYPE,
        Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE
    };

    public static String getSignatureFromClasses(Class[] classes)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < classes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // getName gives "[J" for long[], the form forName reads back.
            sb.append(classes[i].getName());
        }
        return sb.toString();
    }

    /**
     * The classes named by a signature from getSignatureFromClasses, loaded through the thread's
     * context class loader when it has one. null or "" gives no classes.
     * @throws ClassNotFoundException if a class can't be loaded here
     */
    public static Class[] getClassesFromSignature(String signature) throws ClassNotFoundException
    {
        if (signature == null) {
            return new Class[0];
        }

        // Empty parts, as in "int,,long", are skipped, not errors.
        StringTokenizer st = new StringTokenizer(signature, ",");
        Class[] classes = new Class[st.countTokens()];
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            // With no context loader, the loader of this class is used.
            loader = MethodUtils.class.getClassLoader();
        }

        for (int i = 0; i < classes.length; i++) {
            String name = st.nextToken().trim();
            classes[i] = null;
            for (int j = 0; j < PRIMITIVES.length; j++) {
                if (PRIMITIVES[j].getName().equals(name)) {
                    classes[i] = PRIMITIVES[j];
                }
            }
            if (classes[i] == null) {
                // array names such as "[I" or "[Ljava.lang.String;" are understood by forName
                classes[i] = Class.forName(name, false, loader);
            }
        }
        return classes;
    }
}
