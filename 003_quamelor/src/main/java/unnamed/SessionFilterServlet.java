package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
 * Title:        SessionFilterServlet
 * Description:  This servlet checks that session management is working
 *                 correctly. Without a valid session the request is
 *                 forwarded to the /filters/Error.jsp page.
 */
public class SessionFilterServlet extends HttpServlet {

      // Escape HTML special characters; null stays null
      private static String escapeHtml(String value) {
        // A null value is returned as null, so concatenation prints "null".
        if (value == null) return null;
        // & is replaced first. Otherwise the & in "&lt;" and the other entities would be escaped
        // again, turning "<" into "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
      }
    
      /**
       * Only GET is handled here.
       */
      public void doGet (HttpServletRequest request,
              HttpServletResponse response)
              throws IOException, ServletException
      {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        String title = "SessionFilter テスト";
    
        out.println("<html><head><title>セッションテストのサンプル</title>"); 
        out.println("<link rel=\"stylesheet\" href=\"/techniques/samples.css\" type=\"text/css\">");
        out.println("</head><BODY>\n<H1>" + title + "</H1>\n");    
    
        out.println("<p>このセッション ID は、SessionFilter フィルタによって作成されました。</p>");

        // false means no session is created, so this is null when the request carries none.
        HttpSession session = request.getSession(false);

        // Without a session carrying the IP_ADDR attribute,
        // forward to the error page instead of printing attributes.
        if (session == null) {
          RequestDispatcher rd = request.getRequestDispatcher("/filters/Error.jsp");
          // The lines after the if/else still run after this forward.
          rd.forward(request, response);
        } else if (session.getAttribute("IP_ADDR") != null ) { 
            String sessionID = session.getId();
            out.println("<B>セッション ID: </B>"+sessionID);
            out.println("<P><B>Session.getAttribute: </B>"
            +session.getAttribute("IP_ADDR"));
        } else {
          RequestDispatcher rd = request.getRequestDispatcher("/filters/Error.jsp");
          rd.forward(request, response);
        }

        out.println("<h2>メモ</h2>");    
        out.println("<p>このサンプルのソースコードを表示するには、techniques-war/WEB-INF/classes/SessionFilterServlet.java を参照してください。</p>");

        // Get the REFERER header
        String referer = request.getHeader("referer");
        // Escaped so a quote cannot end the href attribute. A missing header gives href="null".
        out.println("<BR><A HREF=\""+escapeHtml(referer)+"\">戻る</A>");
    
        out.println("</body></html>");
      }

}
