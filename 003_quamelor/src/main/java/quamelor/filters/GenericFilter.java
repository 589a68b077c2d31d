package quamelor.filters;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Base of the example filters: keeps the filter's configuration in filterConfig, where the
 * filters read their servlet context and init parameters. Subclasses write doFilter.
 */
public abstract class GenericFilter implements Filter {

    /**
     * The configuration given to init; null until then and after destroy.
     */
    protected FilterConfig filterConfig = null;

    /**
     * A subclass that overrides init must call super.init, or filterConfig stays null.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
	this.filterConfig = filterConfig;
    }

    public void destroy() {
	// After destroy, filterConfig no longer points to the container's configuration.
	this.filterConfig = null;
    }
}
