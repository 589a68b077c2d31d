package jrun.security;

/**
 * A login module that cannot be added, removed or changed in a security domain.
 */
public class JRunSecurityException extends Exception
{
    /**
     * The message is the only detail kept; no cause is carried.
     */
    public JRunSecurityException(String message)
    {
        super(message);
    }
}
