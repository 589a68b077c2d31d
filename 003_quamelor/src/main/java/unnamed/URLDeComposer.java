/*
 * Shows how a request URL splits into server name, port, context path, servlet path, path info and
 * query string, printing each value in a table column above a caret row and a label row. The four
 * path and query values go through escapeHtml before they are written, and POST requests are
 * handled by the same doGet.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This Java example illustrates how to programmatically evaluate the 
 * parts of a URL.
 * 
 */

public class URLDeComposer extends HttpServlet{

	final String protocol = "HTTP://";

	public void doGet(HttpServletRequest request,
		HttpServletResponse response) throws ServletException, IOException {

		// Set the content type
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();

		// The servlet context is needed only to map the servlet path to a file system path below.
		ServletContext context = getServletContext();                                                                                                                                                                                      

		// Request values comprising the URL
		String servername   = request.getServerName();
		// The port is an int, so it goes into the page without escaping.
		int serverport = request.getServerPort();
		String contextpath  = escapeHtml(request.getContextPath());
		String servletpath  = escapeHtml(request.getServletPath());
		// getPathInfo and getQueryString return null when the URL has no extra path or no query;
		// escapeHtml passes null through and the cell then shows null. Example: for
		// /app/demo/extra?x=1 under context /app and servlet mapping /demo, the cells read /app,
		// /demo, /extra and x=1.
		String pathinfo     = escapeHtml(request.getPathInfo());
		String querystring  = escapeHtml(request.getQueryString());

		// Start building the HTML page...
		out.println("<html><head><title>URL Decomposer</title>");
		out.println("<link rel=\"stylesheet\" href=\"/techniques/samples.css\" type=\"text/css\">");

		out.println("</head><body>");

		out.println("<h1>URL DeComposer</h1>");   

		//*********** Begin body ***************

		out.println("<FONT face=\"arial\" size=-1>");
		out.println("<BR><I>リクエスト URL</I>: " + request.getRequestURL() );
		// getRealPath returns null when the container cannot map the path to a file, for instance
		// when the application runs from a packed archive, and null is then printed.
		out.println("<BR><I>実際のパス</I>: " + context.getRealPath( request.getServletPath() ));                
		out.println("<HR>");                                                           
		out.println("<P><TABLE cellspacing=5 cellpadding=5 border=0>");
		out.println("<TR>");
		out.println(" <TD><B>HTTP://</B></TD>");
		out.println(" <TD><B>" + servername + "</B></TD>");
		out.println(" <TD><B>" + serverport + "</B></TD>");
		out.println(" <TD><B>" + contextpath + "</B></TD>");
		out.println(" <TD><B>" + servletpath + "</B></TD>");
		out.println(" <TD><B>" + pathinfo + "</B></TD>");
		out.println(" <TD><B>" + querystring + "</B></TD>");
		out.println("</TR>");
		out.println("<TR>");
		// Seven carets, one for each of the seven columns in the rows above and below.
		for (int i=0; i<7; i++){
			out.println("<TD><CENTER>^</CENTER></TD>");
		}
		out.println("</TR>");
		out.println("<TR>");
		out.println(" <TD><FONT size=-2><CENTER>プロトコル</CENTER></TD>");
		out.println(" <TD><FONT size=-2><CENTER>サーバー名</CENTER></TD>");
		out.println(" <TD><FONT size=-2><CENTER>サーバーポート</CENTER></TD>");
		out.println(" <TD><FONT size=-2><CENTER>コンテキストパス</CENTER></TD>");
		out.println(" <TD><FONT size=-2><CENTER>サーブレットパス</CENTER></TD>");
		out.println(" <TD><FONT size=-2><CENTER>パス情報</CENTER></TD>");
		out.println(" <TD><FONT size=-2><CENTER>クエリ文字列</CENTER></TD>");
		out.println("</TR></TABLE>");

		out.println("<h2>メモ</h2>");

		out.println("<p>このサンプルのソースコードを表示するには、techniques-war/WEB-INF/classes/URLDeComposer.java を参照してください。</p>");

                // Get the REFERER header
                String referer = request.getHeader("referer");
                out.println("<BR><A HREF=\""+escapeHtml(referer)+"\">戻る</A>");

		out.println("</BODY></HTML>");
		//*********** End body **********		                   

	} // end doGet...

	// Escape HTML special characters; null stays null
	private static String escapeHtml(String value) {
		if (value == null) return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void doPost (HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{		
		doGet( request, response );
	}

} // end Class URLDeComposer
