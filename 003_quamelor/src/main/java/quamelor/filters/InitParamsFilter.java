package quamelor.filters;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This filter shows the use of filter initialization parameters. On each
 * request it writes out the filter's init-params to the console and the
 * servlet context log.
 */
public class InitParamsFilter extends GenericFilter {

    /**
     * Write out the filter arguments
     * 
     * @param request
     *            The servlet request we are processing
     * @param response
     *            The servlet response we are producing
     * @param chain
     *            The filter chain we are an element of
     * 
     * @exception IOException
     * @exception ServletException
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	    throws IOException, ServletException {

	ServletContext context = filterConfig.getServletContext();

	// Write out ourselves
	System.out.println("InitParamsFilter \u306e\u5165\u529b");
	context.log("InitParamsFilter \u306e\u5165\u529b");

	// Get the init parameter names
	Enumeration initParams = filterConfig.getInitParameterNames();

	// Both branches finish with chain.doFilter, so having no init-params changes only what is
	// logged, never whether the request proceeds.
	if (initParams != null && initParams.hasMoreElements()) {
	    // Show the init parameters
	    while (initParams.hasMoreElements()) {
		String name = (String)initParams.nextElement();
		// Names and values come from this filter's init-param entries. They are read again on
		// every request, and nothing is cached between calls.
		String value = filterConfig.getInitParameter(name);
		System.out.println(name + '=' + value);
		context.log(name + '=' + value);
	    }
	    // the original dispatch
	    chain.doFilter(request, response);
	} else {
	    // Write out a message if we have no arguments
	    System.out.println("\u30d5\u30a3\u30eb\u30bf\u5b9a\u7fa9\u306b\u521d\u671f\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
	    context.log("\u30d5\u30a3\u30eb\u30bf\u5b9a\u7fa9\u306b\u521d\u671f\u30d1\u30e9\u30e1\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
	    chain.doFilter(request, response);
	}

	// Write out that we are done
	System.out.println("InitParamsFilter \u306e\u7d42\u4e86");
	context.log("InitParamsFilter \u306e\u7d42\u4e86");
    }
}
