/*
 * Serves a fixed HTML page that shows a Japanese and a Korean "Hello World", sent as UTF-8. It
 * ends with a back link taken from the Referer header, and POST requests are passed to the same
 * GET handler.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import util.FileUtils;

/**
 * Unicode で記述された日本語とハングル語の Hello World を表示するサンプルです。
 */

public class UnicodeHello
        extends HttpServlet {
    /**
     * アプリケーション内での処理イベントを受け取るためのメソッドです。
     * 
     * @param req
     *            Servlet 要求
     * @param resp
     *            Servlet 応答
     */
    public void doGet(HttpServletRequest req,
                      HttpServletResponse resp)
            throws ServletException, IOException {
        // 出力ヘッダーの設定
        resp.setContentType("text/html; charset=utf-8");

        // The writer is fetched only after setContentType, because the charset set there only
        // applies to writers obtained afterwards; fetched earlier, the non-ASCII text could be
        // sent in another encoding.
        PrintWriter out = resp.getWriter();

        out.println("<html><head><title>Unicode での Hello World</title>");
        out.println("<link rel=\"stylesheet\" href=\"/techniques/samples.css\" type=\"text/css\">");
        out.println("</head><body>");
        out.println("<h1>Unicode を使った日本語の Hello World</h1>");

        out.println("日本語: <b>ハローワールド</b>");
        out.println("<BR>ハングル語: <b>헬로 월드</b>");

        out.println("<h2>メモ</h2>");
        out.println("<p>このサンプルのソースコードを表示するには、techniques-war/WEB-INF/classes/UnicodeHello.java を参照してください。</p>");

        // When there is no Referer header, encodeString turns null into "", so the link points to
        // an empty href; quotes in the header are escaped so they cannot end the attribute.
        String referer = req.getHeader("referer");
        out.println("<BR><A HREF=\"" + FileUtils.encodeString(referer) + "\">戻る</A>");
        out.println("</body></html>");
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
        doGet(request, response);
    }
}
