package quamelor.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A example filter that stores the client's address in the session
 */
public class SessionFilter extends GenericFilter {

    /**
     * This filter stores the remote address in the session attribute
     * "IP_ADDR" and then passes the request along the chain.
     * 
     * @param request
     *            The servlet request we are processing
     * @param response
     *            The servlet response we are creating
     * @param chain
     *            The filter chain we are processing
     * 
     * @exception IOException
     *                if an input/output error occurs
     * @exception ServletException
     *                if a servlet error occurs
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	    throws IOException, ServletException {

	// Output the filter context
	ServletContext context = filterConfig.getServletContext();
	System.out.println("SessionFilter \u306e\u5165\u529b");
	context.log("SessionFilter \u306e\u5165\u529b");

	// Get a session object and set an attribute
	HttpServletRequest req = (HttpServletRequest)request;
	// getSession(true) creates a session if none exists, so every request passing here ends up
	// with one. It must run before the response is committed.
	HttpSession session = req.getSession(true);
	// The attribute is overwritten on every request, so it holds the address of the latest request
	// in this session, not the first.
	session.setAttribute("IP_ADDR", request.getRemoteAddr());

	// do the dispatch
	chain.doFilter(req, response);

	// Output the filter context
	System.out.println("SessionFilter \u306e\u7d42\u4e86");
	context.log("SessionFilter \u306e\u7d42\u4e86");
    }
}
