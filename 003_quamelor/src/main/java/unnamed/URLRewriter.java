package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import util.FileUtils;

/**
 * セッションをトラッキングする際にセッション ID を URL に
 * 追加してセッションを渡す方法についてのサンプルです。
 * このサンプルは、セッションが有効なときは JRun が自動的にセッション ID を
 * URL に追加することを示しています。
 */

public class URLRewriter
        extends HttpServlet {
    /**
     * The name used when a request has none. Every request to this servlet instance shares the
     * field, so each request takes its name in a variable of its own.
     */
    String thisName = "不明";

    /**
     * アプリケーション内での処理イベントを受け取るためのメソッドです。
     * 
     * @param request
     *            Servlet 要求
     * @param response
     *            Servlet 応答
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        HttpSession thisSession = request.getSession(true);

        out.println("<html><head><title>URL Rewriter</title>");
        out.println("<link rel=\"stylesheet\" href=\"/techniques/samples.css\" type=\"text/css\">");
        out.println("</head><body>");
        out.println("<h1>URL Rewriter</h1>");
        out.println("<FONT face=\"arial\" size=-1>");


        // フォームから name パラメータを取得します。
        String thisName = this.thisName;
        String[] attrArray = request.getParameterValues("name");
        if (attrArray != null && attrArray.length > 0) {
            // Only the first value is used when the parameter is repeated.
            thisName = attrArray[0];
        }
        // このコードで得られたデータを格納します。
        if (thisName == null) {
            thisName = "不明";
        }

        // The attribute is set even when no name was given, so the session always holds either a
        // name or the default text.
        thisSession.setAttribute("name", thisName);
        if (thisName.equals("不明")) {
            out.println
                    ("<p>name パラメータが指定されていません。<B>?name=fred</B>のように、クエリ文字列に name パラメータを追加してください。</p>");
        } else {
            // このコードでは、name パラメータがある場合はユーザー名を挨拶メッセージに
            // 表示します。
            String userName = (String) thisSession.getAttribute("name");
            out.println("<p>セッションは存在します。</p>");
            // The name comes from the request, so it is HTML-encoded before being written into the
            // page.
            out.println("<h2>" + FileUtils.encodeString(userName) + " さん、ようこそ</h2>");
            out.println("セッション ID: " + thisSession.getId());
        }

        // This path is written to the page after the "/techniques" prefix, which is added to the
        // links separately.
        String originalURL = "/servlet/URLRewriter";

        out.println
                ("<p>URL をコード化したときにユーザーにセッションオブジェクトがあると、JRun は自動的に ");
        out.println
                ("URL の末尾にセッション ID を持つ JSESSIONID を追加します。");
        out.println
                ("つまり、URL をコード化しても、ブラウザでクッキーが有効になっている必要はありません。</p>");

        // encodeURL でコード化した URL と、セッション ID を手動で追加した URL の
        // リンクを表示します。
        String encodedURL = response.encodeURL(originalURL);
        out.println("<BR>コード化された URL: " + encodedURL + " <BR> ");
        out.println("<P><a href=\"/techniques" + encodedURL
                + "\">このリンクには、JSESSIONID が含まれています</a> (クッキーが無効の場合)");

        // Built by hand, so the ID is added whether or not cookies are enabled; unlike encodeURL,
        // it is not skipped when a cookie is in use.
        encodedURL = originalURL + ";jsessionid=" + thisSession.getId();
        out.println("<P><a href=\"/techniques" + encodedURL
                + "\">このリンクにも JSESSIONID が含まれています</a> (ただし、クッキーの有効/無効にかかわらず明示的に追加されます)");
        // Both times are milliseconds since the epoch, printed as raw numbers.
        out.println("<HR>作成時: " + thisSession.getCreationTime());
        out.println("<br>前回アクセス時: " + thisSession.getLastAccessedTime());

        out.println("<h2>メモ</h2>");
        out.println("<p>このサンプルのソースコードを表示するには、techniques-war/WEB-INF/classes/URLRewriter.java を参照してください。</p>");

        String referer = request.getHeader("referer");
        // A missing referer header becomes an empty href, because encodeString returns an empty
        // string for null.
        out.println("<BR><A HREF=\"" + FileUtils.encodeString(referer) + "\">戻る</A>");
        out.println("</BODY></HTML>");
    }

    /**
     * アプリケーション内での処理イベントを受け取るためのメソッドです。
     * 
     * @param request
     *            Servlet 要求
     * @param response
     *            Servlet 応答
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws IOException, ServletException {
        // POST is handled exactly like GET.
        doGet(request, response);
    }
}
