/*
 * Wraps the failure of Config.load, keeping it as the cause.
 */
package framework.action;

/**
 * フレームワーク設定ファイルを読めないときの例外
 */
public class ConfigException extends Exception {

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
