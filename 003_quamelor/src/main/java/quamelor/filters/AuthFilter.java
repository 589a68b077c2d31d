package quamelor.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/*
 * JRun Example Servlet Filters
 * 
 */

/**
 * A example filter that checks the request carries an Authorization header
 * whose user the container has authenticated before allowing the dispatch to
 * continue.
 */
public class AuthFilter extends GenericFilter {

    /**
     * Lets the request through if it has an Authorization header and the
     * container accepted its user (getRemoteUser), otherwise forwards to the
     * error page.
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

	// Get the stuff we want
	HttpServletRequest req = (HttpServletRequest)request;
	// getHeader returns null when the request has no Authorization header. Both this and
	// getRemoteUser must be non-null to pass, so a header the container did not accept is not
	// enough.
	String authorization = req.getHeader("Authorization");
	ServletContext context = filterConfig.getServletContext();

	// write out that we are entering
	System.out.println("AuthFilter \u306e\u5165\u529b");
	context.log("AuthFilter\t\u306e\u5165\u529b");

	// Check the request carries an Authorization header whose credentials the
	// container checked against its realm (web.xml's login-config)
	if (authorization != null && req.getRemoteUser() != null) {
	    // User is allowed in
	    System.out.println("\u8a31\u53ef\u3055\u308c\u3066\u3044\u308b\u30e6\u30fc\u30b6\u30fc:\t" + req.getRemoteUser()
		    + "\t\u304c\u30b5\u30a4\u30c8\u306b\u30a2\u30af\u30bb\u30b9\u3057\u307e\u3057\u305f");
	    // getRemoteUser is non-null in this branch, so the logged name is always present here.
	    context.log("\u8a31\u53ef\u3055\u308c\u3066\u3044\u308b\u30e6\u30fc\u30b6\u30fc: " + req.getRemoteUser()
		    + " \u304c\u30b5\u30a4\u30c8\u306b\u30a2\u30af\u30bb\u30b9\u3057\u307e\u3057\u305f");

	    // Continue
	    chain.doFilter(request, response);
	} else {
	    // User isn't allowed in
	    System.out.println("\u7121\u8a31\u53ef\u306e\u30e6\u30fc\u30b6\u30fc: " + req.getRemoteUser()
		    + " \u304c\u30b5\u30a4\u30c8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a66\u307f\u307e\u3057\u305f");
	    // In this branch getRemoteUser may be null, and string concatenation then logs the text
	    // "null".
	    context.log("\u7121\u8a31\u53ef\u306e\u30e6\u30fc\u30b6\u30fc: " + req.getRemoteUser()
		    + "\t\u304c\u30b5\u30a4\u30c8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a66\u307f\u307e\u3057\u305f");

	    // Output the error message
	    RequestDispatcher rd = request
		    .getRequestDispatcher("/filters/Error.jsp");
	    // The forward replaces chain.doFilter, so the target resource never runs. Control comes
	    // back here afterwards, so the closing message below prints on both paths.
	    rd.forward(request, response);
	}

	// write out that we are done
	System.out.println("AuthFilter \u306e\u7d42\u4e86");
    }
}
