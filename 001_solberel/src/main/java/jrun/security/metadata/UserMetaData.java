package jrun.security.metadata;

import org.w3c.dom.Element;

import jrun.j2ee.metadata.DescriptionMetaData;

/**
 * One &lt;user&gt; of a security store: &lt;user-name&gt;, &lt;password&gt; (left out for none) and
 * &lt;description&gt;.
 */
public class UserMetaData extends DescriptionMetaData
{
    /**
     * A user of no store yet; JRunUsersMetaData.addUser puts it in one.
     */
    public UserMetaData(String name, String password)
    {
        super("user");
        addChild("user-name", name);
        setPassword(password);
    }

    UserMetaData(JRunUsersMetaData parent, Element element)
    {
        super(parent, element);
    }

    /**
     * Moves the element into the store's document, after its other entries.
     */
    void join(JRunUsersMetaData users, Element root)
    {
        // Imported before appending, as a node of another document cannot be appended; the field
        // then points at the copy in the store.
        element = (Element)root.getOwnerDocument().importNode(element, true);
        root.appendChild(element);
        parent = users;
    }

    public String getUserName()
    {
        return getChildText("user-name");
    }

    /**
     * As stored: encrypted when the store's encryption is on; null when there is none.
     */
    public String getPassword()
    {
        return getChildText("password");
    }

    public void setPassword(String password)
    {
        // Replaces any stored password; a null password leaves the user with none.
        Element e = getChild("password");
        if (e != null) {
            element.removeChild(e);
        }
        if (password != null) {
            addChild("password", password);
        }
    }
}
