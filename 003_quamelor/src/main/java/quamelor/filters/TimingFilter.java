package quamelor.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This filter doesn't really do anything except write out the current time in
 * milliseconds when it begins and when its chain completes, and the elapsed
 * time.
 */
public class TimingFilter extends GenericFilter {

    /**
     * Writes out the time before and after the chain runs, and the elapsed
     * time.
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

	// Set a filter context
	ServletContext context = filterConfig.getServletContext();

	// write out the time, then pass the request along
	long before = System.currentTimeMillis();
	System.out.println("TimingFilter \u306e\u5165\u529b: " + before);
	context.log("TimingFilter \u306e\u5165\u529b: " + before);
	// The measured span covers everything downstream: later filters, the target, and any forward
	// they perform.
	chain.doFilter(request, response);

	// write out the timestamp
	long after = System.currentTimeMillis();
	System.out.println("TimingFilter \u306e\u7d42\u4e86: " + after);
	context.log("TimingFilter \u306e\u7d42\u4e86: " + after);

	// write out the difference
	System.out.println("\u7d4c\u904e\u6642\u9593: " + (after - before));
	// Both readings are wall-clock milliseconds. For example, before 1000 and after 1250 logs 250.
	// A clock adjustment during the request changes the difference too.
	context.log("\u7d4c\u904e\u6642\u9593: " + (after - before));
    }
}
