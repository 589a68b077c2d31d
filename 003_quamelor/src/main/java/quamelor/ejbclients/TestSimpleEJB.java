/*
 * On each GET, looks up a remote home through the component name java:comp/env/ejb/Simple, narrows
 * it, creates a bean, and writes the text from getMessage into an HTML page. Any exception raised
 * along the way is printed into the page and its stack trace is printed too; the closing notes and
 * links are written either way. getContext builds a naming context with an explicit factory,
 * provider and URL prefixes for callers outside the server VM; doGet does not call it.
 */
package quamelor.ejbclients;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.Simple;
import unnamed.SimpleHome;

public class TestSimpleEJB extends HttpServlet 
{
   
    /** 
     * Call the SimpleBean EJB and display its message
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Prepare the HTTP response: Content-type header
        resp.setContentType("text/html;charset=UTF-8");
        
        // Get an output stream from the response
        PrintWriter out = resp.getWriter();
        
		out.println("<HTML>");
        out.println("<HEAD><TITLE>JRun 4 \u3067\u306e\u5358\u7d14\u306a\u30b9\u30c6\u30fc\u30c8\u30ec\u30b9 EJB \u30af\u30e9\u30a4\u30a2\u30f3\u30c8</TITLE>");
		out.println("<link rel=\"stylesheet\" href=\"samples.css\" type=\"text/css\">");
		out.println("</HEAD>");
        out.println("<BODY>");
        out.println("<H1>JRun 4 \u3067\u306e\u5358\u7d14\u306a\u30b9\u30c6\u30fc\u30c8\u30ec\u30b9 EJB \u30af\u30e9\u30a4\u30a2\u30f3\u30c8</H1>");
        
        out.println("<P>\u3053\u306e\u30b5\u30fc\u30d6\u30ec\u30c3\u30c8\u306f\u3001");
        out.println("\u5358\u7d14\u306a\u30c6\u30ad\u30b9\u30c8\u6587\u5b57\u5217\u3092\u8fd4\u3059 SimpleBean \u30b9\u30c6\u30fc\u30c8\u30ec\u30b9\u30bb\u30c3\u30b7\u30e7\u30f3 Bean \u3092\u547c\u3073\u51fa\u3057\u307e\u3059\u3002</P>");
    
        try {
            // Obtain naming context
            Context ctx = new InitialContext(); 
            // The java:comp/env name resolves through this web module's EJB reference, not a
            // global JNDI name.
            Object objref = ctx.lookup("java:comp/env/ejb/Simple");
            // The context is needed only for the lookup, so it is closed at once; narrow is used
            // next instead of a plain cast because a remote reference may be a stub that a cast
            // would reject.
            ctx.close();
            // Narrow the reference to the home interface
            SimpleHome simpleHome = (SimpleHome)PortableRemoteObject.narrow(objref, SimpleHome.class);

            // Create an EJB stub 
            Simple test = simpleHome.create();

            // Each request creates its own remote reference through the home.
            if (test != null)
                out.println("<br>\u30ea\u30e2\u30fc\u30c8 EJBObject \u306e\u4f5c\u6210\u306e\u5b8c\u4e86");
            else
                out.println("<br>\u8fd4\u3055\u308c\u305f null \u306e\u4f5c\u6210");
            
            // Have the bean return its message

            String message = test.getMessage();

            out.println("<br>EJB \u30e1\u30c3\u30bb\u30fc\u30b8: <b>" + message + "</b>"); 
        }
        catch (Exception ex){
            // The exception's text goes into the page and the stack trace to the error stream; the
            // page is still finished below.
            out.println("<br>" + ex); 
            ex.printStackTrace();
        }
        // print where to find the source code of the example EJB
        out.println("<h2>\u30e1\u30e2</h2>");
        out.println("<P>EJB \u30bd\u30fc\u30b9\u30b3\u30fc\u30c9\u3092\u8868\u793a\u3059\u308b\u306b\u306f\u3001");
        out.println("jrun_root/servers/samples/techniques-ear/ejb-simple \u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u3092\u958b\u3044\u3066\u304f\u3060\u3055\u3044\u3002");
		out.println("<P>\u3053\u306e\u30b5\u30fc\u30d6\u30ec\u30c3\u30c8\u3092\u30b3\u30f3\u30d1\u30a4\u30eb\u3059\u308b\u306b\u306f\u3001Simple.class \u3068 ");
		out.println("SimpleHome.class \u304c\u30b3\u30f3\u30d1\u30a4\u30e9\u306e\u30af\u30e9\u30b9\u30d1\u30b9\u306b\u3042\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002</P>");
 
		out.println("<p>&nbsp;</p>");
		out.println("<p><a href=\"/techniques\">Techniques \u30db\u30fc\u30e0<a></p>");
        out.println("</BODY></HTML>");
    }

    // use this to get initial context if calling this servlet from outside the JRun VM
	public Context getContext() throws Exception
	{
		Properties properties = new Properties();

		// The named factory class must be on the caller's classpath, or InitialContext fails.
		properties.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
		// Points at the local machine, so a client on another host has to change this value.
		properties.put(Context.PROVIDER_URL, "localhost:2908");
		// Lets URL-style names be resolved by context factories in the jrun.naming package.
		properties.put(Context.URL_PKG_PREFIXES, "jrun.naming");

		return new InitialContext(properties);
	}

}
