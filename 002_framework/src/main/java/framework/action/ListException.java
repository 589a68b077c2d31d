/*
 * Carries the cause when a ListBean's find cannot complete its search.
 */
package framework.action;

/**
 * リストを検索できないときの例外
 */
public class ListException extends Exception {

    public ListException(Throwable cause) {
        super(cause);
    }
}
