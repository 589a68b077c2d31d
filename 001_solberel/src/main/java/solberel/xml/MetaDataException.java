package solberel.xml;

/**
 * A metadata document that cannot be read or written.
 */
public class MetaDataException extends Exception
{
    public MetaDataException(String message)
    {
        super(message);
    }

    /**
     * Wraps a parser, I/O or transformer failure, keeping it as the cause.
     */
    public MetaDataException(Exception cause)
    {
        super(cause);
    }
}
