package quamelor.filters;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This example filter shows the request headers for the current request and,
 * for the response, the character encoding and buffer size that are used to
 * send it back.
 */
public class HeaderFilter extends GenericFilter {

    /**
     * Write out the request headers and response information
     * 
     * @param req
     *            The servlet request we are processing
     * @param resp
     *            The servlet response we are creating
     * @param chain
     *            The filter chain we are processing
     * 
     * @exception IOException
     *                if an input/output error occurs
     * @exception ServletException
     *                if a servlet error occurs
     */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
	    throws IOException, ServletException {

	// output context
	ServletContext context = filterConfig.getServletContext();

	// let the rest of the chain run first
	chain.doFilter(req, resp);

	// print request headers
	HttpServletRequest request = (HttpServletRequest)req;
	// Everything from here on runs after chain.doFilter has returned. The values logged are
	// therefore the state once the target has produced its output.
	System.out.println("******\u30d8\u30c3\u30c0\u30fc\u306e\u30ea\u30af\u30a8\u30b9\u30c8******");
	System.out.println("\u30ea\u30af\u30a8\u30b9\u30c8: " + request.getRequestURI());
	context.log("******\u30d8\u30c3\u30c0\u30fc\u306e\u30ea\u30af\u30a8\u30b9\u30c8******");
	context.log("\u30ea\u30af\u30a8\u30b9\u30c8: " + request.getRequestURI());
	// getHeaderNames returns null when the container does not allow access to headers, hence the
	// check before looping.
	Enumeration headers = request.getHeaderNames();
	if (headers != null) {
	    while (headers.hasMoreElements()) {
		String name = (String)headers.nextElement();
		// getHeader returns only the first value of a repeated header, so a multi-valued header is
		// logged with one value.
		String value = request.getHeader(name);
		System.out.println(name + '=' + value);
		context.log(name + '=' + value);
	    }
	}

	// print response information
	HttpServletResponse response = (HttpServletResponse)resp;
	System.out.println("******\u30ec\u30b9\u30dd\u30f3\u30b9\u60c5\u5831******");
	context.log("******\u30ec\u30b9\u30dd\u30f3\u30b9\u60c5\u5831******");
	// These are read after the chain ran, so they show any encoding or buffer size the target set.
	// getBufferSize gives 0 when no buffering is used.
	String charencode = response.getCharacterEncoding();
	int bufsize = response.getBufferSize();
	System.out.println("\u6587\u5b57\u30a8\u30f3\u30b3\u30fc\u30c9: " + charencode);
	System.out.println("\u30d0\u30c3\u30d5\u30a1\u30b5\u30a4\u30ba: " + bufsize);
	context.log("\u6587\u5b57\u30a8\u30f3\u30b3\u30fc\u30c9: " + charencode);
	context.log("\u30d0\u30c3\u30d5\u30a1\u30b5\u30a4\u30ba: " + bufsize);
    }
}
