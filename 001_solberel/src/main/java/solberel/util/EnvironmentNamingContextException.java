package solberel.util;

/**
 * Thrown when a component's environment naming context (java:comp/env) can't be filled from its
 * deployment descriptor. It is not a NamingException: EncContextUtil declares the two apart and
 * wraps each NamingException in one of these, so one of these passes through unwrapped.
 */
public class EnvironmentNamingContextException extends Exception
{
    public EnvironmentNamingContextException(String message)
    {
        super(message);
    }

    /**
     * With only a cause, the message is the cause's toString, as Throwable(Throwable) sets it.
     */
    public EnvironmentNamingContextException(Throwable cause)
    {
        super(cause);
    }

    public EnvironmentNamingContextException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
