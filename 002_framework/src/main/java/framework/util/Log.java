/*
 * Logs a message, or an exception's string form, as one line on standard output.
 */
package framework.util;

/**
 * アプリケーションのログ。標準出力に書き出す
 */
public class Log {

    // メッセージをログに書く
    public static void write(String message) {
        System.out.println(message);
    }

    // 例外をログに書く
    public static void write(Throwable e) {
        System.out.println(e);
    }
}
