package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Title:        SetHeaders
 * Description:  This servlet shows you how to manipulate
 *                   HTTP headers from a servlet.
 */

public class SetHeaders extends HttpServlet
{

  // Escape HTML special characters; null stays null
  private static String escapeHtml(String value) {
    if (value == null) return null;
    // & must be replaced before the others, so the entities added later are not escaped a second
    // time.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
       throws ServletException, IOException
  {

    // set the content type first thing...
    resp.setContentType("text/html;charset=UTF-8");
    // Headers set below still take effect because nothing has been written to the writer yet.
    PrintWriter out = resp.getWriter();

    // set the status code
    // An HTTP status 200 is set:
    //   An indication that the request succeeded.
    //
    resp.setStatus(HttpServletResponse.SC_OK);

    // set the Cache-Control HTTP header
    // This HTTP header is only supported by HTTP v1.1 compliant
    // browsers.
    //
    resp.setHeader("Cache-Control","no-cache,must-revalidate");

    // Set the Pragma HTTP header
    // This tells the browser not to cache the document.
    // The Cache-Control: no-store directive then replaces the
    //   Cache-Control value set above.
    resp.setHeader("Pragma","no-cache");
    resp.setHeader("Cache-Control", "no-store");

    // Set the max-age HTTP header

    resp.setDateHeader("max-age", 0);

    // A date of 0 ms since the epoch is already past, so the response counts as expired at once.
    resp.setDateHeader("Expires", 0);

    // Beginning of HTML content...
    out.println("<html><head><title>HTML ヘッダーの設定</title>");
    out.println("<link rel=\"stylesheet\" href=\"/techniques/samples.css\" type=\"text/css\">");
    out.println("</head><body>");
    out.println("<h1>HTML ヘッダーの設定</h1>");

    out.println("<p>このサンプルは、Cache-Control、Pragma、max-age、および Expires の HTML ヘッダーを設定します。</p>");

    out.println("<h2>メモ</h2>");
                                                                                                               

    out.println("<p>ブラウザに返される HTML ヘッダーを表示するには、");
    out.println("jrun_root/bin にあるスニッファユーティリティを使用します。このユーティリティの使用方法についての詳細は、");
    out.println("『JRun プログラマーガイド』を参照してください。</p>");

    out.println("<p>このサンプルのソースコードを表示するには、techniques-war/WEB-INF/classes/SetHeaders.java を参照してください。</p>");

    // Get the REFERER header:
    String referer = req.getHeader("referer");

    // Escaped so a quote cannot end the href attribute. A missing header gives href="null".
    out.println("<BR><A HREF=\""+escapeHtml(referer)+"\">戻る</A>");

    out.println("</body></html>");

  }

  /**
   * POST is answered with the same headers and page as GET.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)throws IOException, ServletException {

    doGet(request,response);

  }

}
