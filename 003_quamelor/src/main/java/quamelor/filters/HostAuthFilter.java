package quamelor.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This example filter is intended to demonstrate the getRemoteAddr() object
 * method. It reads the IP address that made the request and, if it is a
 * loopback address (starting with "127."), processes the inner dispatches.
 * Otherwise, it issues a forward to Error.jsp
 * 
 */

public class HostAuthFilter extends GenericFilter {

    /**
     * Allow the filter to continue if it's from localhost
     * 
     * @param request
     *            The servlet request we are processing
     * @param response
     *            The servlet response we are producing
     * @param chain
     *            The filter chain we are an element of
     * 
     * @exception IOException
     *                if an input/output error occurred
     * @exception ServletException
     *                if a servlet error occurred
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	    throws IOException, ServletException {

	// Get servlet context
	ServletContext context = filterConfig.getServletContext();

	// Write out that we are running
	System.out.println("HostAuthFilter \u306e\u5165\u529b");
	context.log("HostAuthFilter \u306e\u5165\u529b");

	// Check the remote address
	String remoteaddr = request.getRemoteAddr();
	System.out.println("remoteaddr = " + remoteaddr);
	context.log("remoteaddr = " + remoteaddr);
	if (remoteaddr.startsWith("127.")) {
	    // write out that we are processing
	    System.out.println("\u30db\u30b9\u30c8\u306e\u8a8d\u8a3c\u3092\u30ea\u30af\u30a8\u30b9\u30c8");
	    context.log("\u30db\u30b9\u30c8\u306e\u8a8d\u8a3c\u3092\u30ea\u30af\u30a8\u30b9\u30c8");

	    // the request is from our machine
	    chain.doFilter(request, response);
	} else {
	    // get the forward to the error page
	    RequestDispatcher rd = request.getRequestDispatcher("/filters/Error.jsp");

	    // Write out that we are forwarding to error page
	    System.out.println("\u30db\u30b9\u30c8\u306e\u975e\u8a8d\u8a3c\u3092\u30ea\u30af\u30a8\u30b9\u30c8");
	    context.log("\u30db\u30b9\u30c8\u306e\u975e\u8a8d\u8a3c\u3092\u30ea\u30af\u30a8\u30b9\u30c8");
	    // The target is never reached on this path. Once the forward returns, the end messages
	    // below still run, as they do after chain.doFilter.
	    rd.forward(request, response);
	}

	// Write out that we are done
	System.out.println("HostAuthFilter \u306e\u7d42\u4e86");
	context.log("HostAuthFilter \u306e\u7d42\u4e86");
    }
}
