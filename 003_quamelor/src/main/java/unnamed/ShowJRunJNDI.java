package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jrun.naming.JRunNamingContext;

/*
 * Title:        ShowJRunJNDI
 * Description:  This servlet shows you how to use the JNDI API to list
 *               the objects on the JRun JNDI tree.
 */
public class ShowJRunJNDI extends HttpServlet
{
   
   /**
    * Each stage is written to the servlet log, so the log shows how far a failing request got.
    */
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
   {
      this.log ("Beginning of doGet");
      response.setContentType("text/html;charset=UTF-8");
      this.log ("Before getWriter");
      PrintWriter out = response.getWriter();
      this.log ("Beginning first out.println()");
      out.println("<html><head><title>JRun JNDI ツリーの表示</title></head><body>");
      out.println("<h1>JRun JNDI ツリーの表示</h1>");
   
      // Create JNDI Initial Context object and print its tree
      try {
         // No environment is passed, so the context uses the container's default JNDI settings.
         InitialContext ctx = new InitialContext();
         out.println (JRunNamingContext.treeToString (ctx));
      }
      catch (Exception e) {
         // Any failure is rethrown as a ServletException
         System.out.println (e);
         // The original exception is kept as the cause. When this is thrown, the closing tags are
         // never written.
         throw new ServletException (e);
      }
   
      out.println("</body></html>");
      this.log ("End of doGet");
   }
}
