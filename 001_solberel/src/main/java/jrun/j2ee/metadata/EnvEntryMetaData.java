/*
 * Plain holder of one env-entry's three strings, each null until set. Nothing is checked or
 * converted: the type is kept as the name given, and the value stays text.
 */
package jrun.j2ee.metadata;

/**
 * An env-entry: a name, a java.lang type name and the value as text.
 */
public class EnvEntryMetaData
{
    private String envEntryName;
    private String envEntryType;
    private String envEntryValue;

    public String getEnvEntryName()
    {
        return envEntryName;
    }

    public void setEnvEntryName(String name)
    {
        envEntryName = name;
    }

    public String getEnvEntryType()
    {
        return envEntryType;
    }

    public void setEnvEntryType(String type)
    {
        envEntryType = type;
    }

    public String getEnvEntryValue()
    {
        return envEntryValue;
    }

    public void setEnvEntryValue(String value)
    {
        envEntryValue = value;
    }
}
