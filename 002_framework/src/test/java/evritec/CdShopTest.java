/*
 * Runs the shop web application from its webapp directory under /shop in an embedded Jetty on a
 * loopback port, and checks each job over real HTTP: logon, the logon filter, CD search with
 * paging, changes to a cart line, the undefined-action error and the timing log. Every request
 * goes through call, which keeps a session cookie in a one-element array and leaves the response
 * code in the shared status field.
 */
package evritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * アプリケーションを web.xml のとおりに組み立てて Jetty で動かし、各業務を HTTP で試す
 */
public class CdShopTest {
    static Server server;
    static String base;
    /**
     * Response code of the most recent call; read right after a call, as
     * undefinedActionGivesControllersError does.
     */
    static int status;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; getLocalPort below reads the one actually bound
        // once the server has started.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext("src/main/webapp", "/shop");
        // Adds the JSP initializer so the pages under /view are compiled and served.
        context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()), true);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/shop";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    // form が null なら GET、そうでなければ POST。jar[0] にセッションのクッキーを保つ
    static String call(String path, String form, String[] jar) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // The jar holds only name=value, as cut from Set-Cookie below, which is the form the
        // Cookie header takes.
        if (jar[0] != null)
            connection.setRequestProperty("Cookie", jar[0]);
        if (form != null) {
            // Enabling output makes HttpURLConnection send a POST whose body is the form, already
            // URL-encoded by the caller.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        status = connection.getResponseCode();
        String cookie = connection.getHeaderField("Set-Cookie");
        // Keeps only the part before the first ';', dropping attributes such as Path, and replaces
        // any cookie the jar held.
        if (cookie != null)
            jar[0] = cookie.substring(0, cookie.indexOf(';'));
        // getInputStream throws for error codes, so a page with status 400 or more, such as the
        // 500 error page, is read from the error stream.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void logon() throws Exception {
        String[] jar = new String[1];
        String page = call("/action/logon", "customerId=guest&password=wrong", jar);
        assertTrue(page.contains("無効なユーザー ID またはパスワード"));
        page = call("/action/logon", "customerId=nobody&password=guest", jar);
        assertTrue(page.contains("無効なユーザー ID またはパスワード"));
        // Cookie of the session as it stood before logging on; it is sent below in a fresh jar.
        String before = jar[0];
        page = call("/action/logon", "customerId=guest&password=guest", jar);
        assertTrue(page.contains("ようこそ guest さん"));
        // ログオン前のセッションのクッキーはログオンしたことにならない
        assertTrue(call("/view/welcome.jsp", null, new String[] {before}).contains("name=\"password\""));
    }

    @Test
    public void logonFilterAsksThenContinues() throws Exception {
        String[] jar = new String[1];
        // Without logging on, the protected cartItem action answers with the logon form, which
        // posts back to the same action and keeps cdId=5 as a field.
        String page = call("/action/cartItem?cartId=1&cdId=5&retrieve=x", null, jar);
        assertTrue(page.contains("name=\"password\""));
        assertTrue(page.contains("action=\"/shop/action/cartItem\""));
        assertTrue(page.contains("name=\"cdId\" value=\"5\""));
        // Posting the kept parameters with credentials logs on and runs the action in the same
        // request, showing the line in edit mode with quantity 1.
        page = call("/action/cartItem", "cartId=1&cdId=5&retrieve=x&customerId=taro&password=secret", jar);
        assertTrue(page.contains("（edit）"));
        assertTrue(page.contains("name=\"qty\" value=\"1\""));
        page = call("/view/welcome.jsp", null, jar);
        assertTrue(page.contains("ようこそ taro さん"));
    }

    @Test
    public void searchAndPage() throws Exception {
        String[] jar = new String[1];
        // maxRows=3 shows rows 1 to 3, so the next-page link starts at row 4, that is 1 + 3, and
        // the first page has no previous-page link.
        String page = call("/view/cdList.jsp?artistName=miles&maxRows=3", null, jar);
        assertTrue(page.contains("Bitches Brew") && page.contains("Milestones"));
        assertFalse(page.contains("Sketches of Spain") || page.contains("前のページ"));
        String next = "/view/cdList.jsp?maxRows=3&artistName=miles&startRow=4";
        assertTrue(page.contains("href=\"/shop" + next + "\""));
        page = call(next, null, jar);
        assertTrue(page.contains("Sketches of Spain") && page.contains("前のページ"));
        assertFalse(page.contains("Milestones") || page.contains("次のページ"));
        // Non-ASCII title text must be URL-encoded as UTF-8 to go into the query string.
        page = call("/view/cdList.jsp?title=" + java.net.URLEncoder.encode("流れ", "UTF-8"), null, jar);
        assertTrue(page.contains("美空ひばり"));
        assertFalse(page.contains("Jazz"));
    }

    @Test
    public void cartLineRetrieveInsertUpdateDelete() throws Exception {
        String[] jar = new String[1];
        call("/action/logon", "customerId=guest&password=guest", jar);
        // The steps run in order on one line, cart 9 and CD 2, each relying on what the previous
        // one left in the database, so this line must not exist when the test starts.
        String line = "/action/cartItem?cartId=9&cdId=2";
        assertTrue(call(line + "&qty=3&insert=x", null, jar).contains("挿入に成功"));
        // A second insert of the same line is refused with a constraint-violation message.
        assertTrue(call(line + "&qty=3&insert=x", null, jar).contains("Violation"));
        // update.x is the name an image button sends, and it selects the update just as update
        // would.
        assertTrue(call(line + "&qty=6&update.x=1", null, jar).contains("更新に成功"));
        assertTrue(call(line + "&retrieve=x", null, jar).contains("name=\"qty\" value=\"6\""));
        String page = call(line + "&delete=x", null, jar);
        assertTrue(page.contains("（deleted）") && page.contains("削除に成功: カート 9 の CD 2"));
        assertTrue(call(line + "&retrieve=x", null, jar).contains("見つかりません"));
        // With no button parameter the page shows the line in new mode.
        assertTrue(call(line, null, jar).contains("（new）"));
    }

    @Test
    public void undefinedActionGivesControllersError() throws Exception {
        // No action is configured for /nothing, the part of the path after /action, so the
        // controller answers with status 500 and names that path.
        String page = call("/action/nothing", null, new String[1]);
        assertEquals(500, status);
        assertTrue(page.contains("アクションが定義されていません:/nothing"));
    }

    @Test
    public void logFilterPrintsEachRequestsTime() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Replaces System.out for the whole JVM, so the line the server thread prints lands in
        // buf; autoflush pushes each println into buf at once.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            call("/view/logon.jsp", null, new String[1]);
            // Waits up to 50 times 20 ms, about one second, since the line may be printed after
            // the response has reached the client.
            for (int i = 0; i < 50 && buf.size() == 0; i++)
                Thread.sleep(20);
        } finally {
            System.setOut(old);
        }
        // (?s) lets .* cross line breaks, since other output can come before and after the timing
        // line.
        assertTrue(buf.toString("UTF-8").matches("(?s).*リクエスト先/shop/view/logon.jsp: \\d+ ms.*"));
    }
}
