/*
 * Answers GET requests with a fixed HTML greeting page.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleServlet extends HttpServlet
{

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
     throws ServletException, IOException
  {

    // The charset has to be set before getWriter is called, otherwise the writer would not encode
    // the Japanese text as UTF-8.
    resp.setContentType("text/html;charset=UTF-8");
    PrintWriter out = resp.getWriter();

    out.println("<HTML>");
    out.println("<HEAD><TITLE>単純なサーブレット</TITLE>");
    out.println("</HEAD>");
    out.println("<BODY>");

    out.println("<H1>単純なサーブレットから Hello</H1>");

    out.println("</BODY></HTML>");

  }

}
