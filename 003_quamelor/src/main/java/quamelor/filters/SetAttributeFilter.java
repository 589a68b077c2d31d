package quamelor.filters;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A example filter that sets a value in the request attributes
 */

public class SetAttributeFilter extends GenericFilter {

    /**
     * Sets two request attributes and writes out their values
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

	ServletContext context = filterConfig.getServletContext();

	// output the log message
	System.out.println("SetAttributeFilter \u306e\u5165\u529b");
	context.log("SetAttributeFilter \u306e\u5165\u529b");

	// the string and integer to set
	String sVeggies = "ブロッコリとホウレン草";
	// Stored as an Integer object, so readers must cast the getAttribute result to Integer.
	Integer x = new Integer(6);

	// output the attribute information
	System.out.println("\u5c5e\u6027 sVeggies = " + sVeggies);
	context.log("\u5c5e\u6027 sVeggies = " + sVeggies);
	System.out.println("\u5c5e\u6027 x        = " + x);
	context.log("\u5c5e\u6027 x        = " + x);

	// set the attributes
	request.setAttribute("野菜", sVeggies);
	// Both attributes are set before chain.doFilter so later filters and the target can read them.
	// They last only for this request, and readers must use exactly these names, including the
	// non-ASCII key.
	request.setAttribute("random_number", x);

	// do the dispatch
	chain.doFilter(request, response);

	// output the end message
	System.out.println("SetAttributeFilter \u306e\u7d42\u4e86");
	context.log("SetAttributeFilter \u306e\u7d42\u4e86");
    }
}
