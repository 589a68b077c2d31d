package solberel.kernel.metadata;

import java.util.Iterator;

import solberel.xml.XMLMetaData;

/**
 * A server's SERVER-INF/jrun.xml: a &lt;jrun&gt; root holding &lt;service class="..." name="..."&gt;
 * elements, the file the service deployer reads.
 */
public class JRunServerMetaData extends XMLMetaData
{
    public JRunServerMetaData()
    {
        super("jrun");
    }

    public ServiceMetaData getServiceByName(String name)
    {
        // The first service of exactly that name, or null.
        return ServiceMetaData.getServiceByName(this, name);
    }

    public Iterator getServices()
    {
        return ServiceMetaData.getServices(this);
    }
}
