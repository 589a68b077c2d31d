// Stand-in for the installer host's variable manager (InstallPiece.variableManager): installer
// variables held in memory. A name may be given with or without the $ around it; substitute()
// replaces each $NAME$ by its value, and an unset variable by "".
package com.zerog.ia.installer;

import java.util.Hashtable;

public class VariableManager {

    private Hashtable variables = new Hashtable();

    public void setVariable(String name, Object value) {
        name = strip(name);
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value.toString());
        }
    }

    public String getVariable(String name) {
        return (String)variables.get(strip(name));
    }

    public String substitute(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            int end = s.charAt(i) == '$' ? s.indexOf('$', i + 1) : -1;
            if (end > i + 1 && isName(s.substring(i + 1, end))) {
                String value = (String)variables.get(s.substring(i + 1, end));
                sb.append(value == null ? "" : value);
                i = end + 1;
            } else {
                sb.append(s.charAt(i++));
            }
        }
        return sb.toString();
    }

    private static boolean isName(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    private static String strip(String name) {
        if (name.length() > 1 && name.startsWith("$") && name.endsWith("$")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
