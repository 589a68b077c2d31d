package jrun.security.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import jrun.j2ee.metadata.DescriptionMetaData;

/**
 * One &lt;role&gt; of a security store: &lt;role-name&gt;, &lt;description&gt; and a &lt;user-name&gt;
 * for each member.
 */
public class RoleMetaData extends DescriptionMetaData
{
    /**
     * A role of no store yet; JRunUsersMetaData.addRole puts it in one.
     */
    public RoleMetaData(String name, ArrayList userNames)
    {
        super("role");
        addChild("role-name", name);
        // userNames must not be null; members keep their order, duplicates included.
        for (int i = 0; i < userNames.size(); i++) {
            addUserName((String)userNames.get(i));
        }
    }

    RoleMetaData(JRunUsersMetaData parent, Element element)
    {
        super(parent, element);
    }

    /**
     * Moves the element into the store's document, after its other entries.
     */
    void join(JRunUsersMetaData users, Element root)
    {
        // A node of another document cannot be appended directly, so it is imported (deep) first;
        // later changes must go to the copy, hence the field is replaced.
        element = (Element)root.getOwnerDocument().importNode(element, true);
        root.appendChild(element);
        parent = users;
    }

    public String getRoleName()
    {
        return getChildText("role-name");
    }

    /**
     * The names of the members.
     */
    public Iterator getUserNames()
    {
        List names = new ArrayList();
        List list = getElements("user-name");
        for (int i = 0; i < list.size(); i++) {
            // Each member as the text of its user-name element.
            names.add(((Element)list.get(i)).getTextContent());
        }
        return names.iterator();
    }

    public void addUserName(String name)
    {
        addChild("user-name", name);
    }

    public void removeUserName(String name)
    {
        List list = getElements("user-name");
        // Removes every user-name element with that text, not just the first.
        for (int i = 0; i < list.size(); i++) {
            Element e = (Element)list.get(i);
            if (e.getTextContent().equals(name)) {
                element.removeChild(e);
            }
        }
    }
}
