/*
 * Renders an HTML page that keeps a per-session quantity, shows the session count that
 * SessionCountHelper returns for the context's "fullpath", and lists every row of the SESSIONS
 * table from the "samples" JNDI data source. The quantity is stored as a String session attribute
 * and changed by the action request parameter. It is written back before the table is queried. So
 * any registered session attribute listener, such as SessionWatcher.attributeReplaced, has already
 * updated this session's row when the SELECT runs. escapeHtml is used only for the back link built
 * from the Referer header.
 */
package quamelor.events;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class SessionTester extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
   
        ResultSet rs = null;
        Connection conn = null;
        Statement  stmt = null;
        String dsName = "samples";

        response.setContentType("text/html;charset=UTF-8");

        SessionCountHelper   sch = new SessionCountHelper();

        PrintWriter out = response.getWriter();

        int quantity = 1;

        out.print("<html><head><title>セッションテスター</title>");
        out.println("<link rel=\"stylesheet\" href=\"/techniques"+
                    "/samples.css\" type=\"text/css\">");
        out.println("</head><body>");
        out.println("<h1>HttpSession イベントリスナ</h1>");
        out.println("<p>このサンプルは、HttpSession " +
                    "イベントリスナをデモします。これは");
        out.println("セッションオブジェクトに属性が追加"+
                    "されたり修正されると自動的に呼び出されます。</p>");
        out.println("<p>詳細はイベントリスナのホームペー"+
                    "ジを参照してください。</p>");

        HttpSession session = request.getSession();
        // The attribute is stored as a String, so it is cast here. A new session has no attribute,
        // which leaves the default 1.
        String q = (String)session.getAttribute("quantity");
       
        if (q != null)
           quantity = Integer.parseInt(q);

        String action = request.getParameter("action");
        
        // With no action, as on a first visit, the quantity goes back to 1 even when the session
        // held more. For example, a stored "3" becomes 1.
        if (action == null) {
           quantity = 1;
        } else {
           // Any other action value keeps the stored quantity. Subtract has no lower bound, so the
           // quantity goes 1, 0, -1.
           if (action.equals("subtract")) quantity -= 1;
           else if (action.equals("add")) quantity += 1;
           else if (action.equals("reset")) {
              // The old session must not be used after invalidate, so a new one is fetched. A
              // registered HttpSessionListener then sees sessionDestroyed for the old id and
              // sessionCreated for the new one.
              session.invalidate();
              session = request.getSession();
              quantity = 1;
           }
       }
       
       // On a brand-new session this is an attribute add. On an existing one it is a replacement,
       // which is the case SessionWatcher.attributeReplaced copies into SESSIONS.
       session.setAttribute("quantity", Integer.toString(quantity));
       out.print("Quantity: " + quantity + "&nbsp;&nbsp;");
       out.print(
"<A HREF=\"./SessionTester?action=add\">追加</A>&nbsp;&nbsp;");
       out.print(
"<A HREF=\"./SessionTester?action=subtract\">引き算</A>&nbsp;&nbsp;");
       out.print(
"<A HREF=\"./SessionTester?action=reset\">数量のリセット</A>"
      );
       out.print("<P>現在の session_id: " + session.getId());

       // カウント数をファイルから読み取る
       String path = (String)getServletContext().getAttribute("fullpath");
       // The path comes from the context attribute that WebAppWatcher.contextInitialized sets.
       int cur_sessions =  sch.getCurSessions(path);
       
       // Display the count...
       out.print("<HR><TABLE bgcolor=#C09E00 border=0 width=600>");
       out.print("<TR><TD>現在コンテナにあるセッション</TD><TD><B>" + 
                  cur_sessions + "</B></TD></TR>");
       out.print("<TR bgcolor=#FFD619><TD colspan=2>カウントはセッション"+
                 "カウントファイルから読み取られます: <BR>" + 
                  path + "</TD></TR>");
       out.print("</TABLE><BR>");

       out.print("<TABLE bgcolor=#FFD619 border=0 width=600>");
       out.print("<TR bgcolor=#C09E00><TD>Session_ID</TD><TD>Creation_Time</TD>"+
                 "<TD>数量</TD></TR>");

       String sqlstmt = "SELECT * FROM SESSIONS";
       // Lookup or SQL failures are only printed. The table then shows its header row and nothing
       // more.
       try {
          // JNDIデータソースの調達
          InitialContext ctx = new InitialContext();
          DataSource ds = (DataSource) ctx.lookup(dsName);
          conn = ds.getConnection();
          stmt = conn.createStatement();
          rs = stmt.executeQuery(sqlstmt);

          // Each SESSIONS row becomes one HTML table row holding its id, creation time and
          // quantity.
          while (rs.next()) {
             String sid = rs.getString("session_id");
             String time = rs.getString("creation_time");
             String qty = rs.getString("quantity");
             out.print("<TR><TD>" + sid + "</TD>");
             out.print("<TD>" + time + "</TD>");
             out.print("<TD>" + qty + "</TD></TR>");
          }
       } catch (java.sql.SQLException sqle) {
         sqle.printStackTrace();
       } catch (javax.naming.NamingException ne) {
         ne.printStackTrace();
       } finally {
         // Null checks cover a failure that happened before that resource was obtained. Closing
         // runs in reverse order of opening.
         try {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
            if (conn != null) conn.close();
         } catch (Exception e) {
             e.printStackTrace();
         }
       }
      
       out.print("</TABLE>");
       out.println("<h2>メモ</h2>");
       out.println(
"<p>このサーブレットのソースコードを表示するには、techniques-war/"+
"WEB-INF/classes/SessionTester.java を参照してください。</p>"
      );
      out.println(
"<p>イベントリスナのソースコードを表示するには、techniques-war/"+
"WEB-INF/classes/SessionWatcher.java を参照してください。</p>"
      );
      out.print(
"<P>別のセッションを追加するには、Web ブラウザの新規インスタンスを開始してから"+
"このページにアクセスしてください。 "
      );
      String referer = request.getHeader("referer");
      // Escaping lets the header value sit inside the double-quoted href.
      out.println("<BR><A HREF=\"" + escapeHtml(referer) + "\">戻る</A>");
      out.print("</body></html>");
    }

    // HTML 属性に埋め込む文字列をエスケープする
    private static String escapeHtml(String s) {
      // Null passes through unchanged rather than being turned into an empty string.
      if (s == null) return null;
      StringBuffer sb = new StringBuffer();
      // Each character is copied or replaced one by one, so a"b<c becomes a&quot;b&lt;c.
      for (int i = 0; i < s.length(); i++) {
        char ch = s.charAt(i);
        switch (ch) {
          case '&': sb.append("&amp;"); break;
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '"': sb.append("&quot;"); break;
          case '\'': sb.append("&#39;"); break;
          default: sb.append(ch);
        }
      }
      return sb.toString();
    }
}
