/*
 * Hands out new connections to an in-memory H2 database and, on the first successful connect, runs
 * the classpath script cdshop.sql to create its tables and data.
 */
package framework.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * データベース接続を取り出す。
 * データベースはメモリ上の H2 で、最初の接続のときに
 * スキーマとサンプルデータ（cdshop.sql）を読み込む
 */
public class ConnectionHelper {
    // 接続 URL（year 列を使うため YEAR をキーワードから外す）
    static final String URL = "jdbc:h2:mem:cdshop;DB_CLOSE_DELAY=-1;NON_KEYWORDS=YEAR";

    // スキーマを読み込んだかどうか
    static boolean loaded = false;

    /**
     * Synchronized so the script runs once even with concurrent first calls; if it fails, loaded
     * stays false and the next call tries again.
     */
    public static synchronized Connection getConnection() throws ConnectionException {
        try {
            Class.forName("org.h2.Driver");
            Connection connection = DriverManager.getConnection(URL, "sa", "");
            if (!loaded) {
                Statement stmt = connection.createStatement();
                stmt.execute("RUNSCRIPT FROM 'classpath:/cdshop.sql'");
                stmt.close();
                loaded = true;
            }
            return connection;
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }
}
