/*
 * Lists every JVM system property as a key and value table row, then reports the user.region
 * property and a back link built from the escaped referer header.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Title:        ShowSystemProps
 * Description:  This servlet shows you how to use the
 *                 System.getProperties() & Properties APIs.
 */
public class ShowSystemProps extends HttpServlet {

  // Escape HTML special characters; null stays null
  private static String escapeHtml(String value) {
    if (value == null) return null;
    // Ampersands are replaced first so the entities added by the later steps stay intact: a<b
    // becomes a&lt;b, whereas replacing & last would turn it into a&amp;lt;b.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
     
  public void doGet(HttpServletRequest request,
             HttpServletResponse response)
             throws ServletException, IOException {
    // initialize objects...
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = response.getWriter();
    Properties sysprops = System.getProperties();
 
    out.println("<html><head><title>SysProps</title>");
    out.println("<link rel=\"stylesheet\" href=\"/techniques/samples.css\" type=\"text/css\">");
    out.println("</head><body>");
    out.println("<h1>システムプロパティ</h1>");
    out.println("<TABLE>");
 
    // propertyNames also walks keys supplied by default Properties, and it throws
    // ClassCastException if any key is not a String, which is why the cast below holds.
    Enumeration enumeration = sysprops.propertyNames();
    while(enumeration.hasMoreElements()) {
      out.println("<TR><TD>");
      String key = (String)enumeration.nextElement();
      out.println(key + "</TD><TD>" + sysprops.getProperty(key) + "</TD></TR>");
    }
 
    out.println("</TABLE>");
 
    // If the property is unset, getProperty returns null and the line prints the text null.
    String region = sysprops.getProperty("user.region");
 
    out.println("<HR>" +
      "このサーバーは:<B>" +
      region +
      "でホストされています</B>");
 
    out.println("<h2>メモ</h2>");

    out.println("<p>このサンプルのソースコードを表示するには、techniques-war/WEB-INF/classes/ShowSystemProps.java を参照してください。</p>");

    // Get the REFERER header
    String referer = request.getHeader("referer");
    out.println("<BR><A HREF=\""+escapeHtml(referer)+"\">戻る</A>");

    out.println("</BODY></HTML>");
 
  }
   
}
