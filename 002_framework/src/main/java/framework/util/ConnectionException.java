/*
 * Wraps whatever ConnectionHelper.getConnection caught, keeping it as the cause.
 */
package framework.util;

/**
 * データベースに接続できないときの例外
 */
public class ConnectionException extends Exception {

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
