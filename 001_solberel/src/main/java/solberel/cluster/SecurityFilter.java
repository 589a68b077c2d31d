package solberel.cluster;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;

import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import jrun.naming.NamingService;

/**
 * Guards the cluster deploy directory's web application: only the cluster's members may download
 * from it, that is requests from an address of this host (this server is a member) or of the host
 * of another member the cluster manager lists. Anyone else gets 403.
 */
public class SecurityFilter implements Filter
{
  public void init(FilterConfig config) throws ServletException
  {
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException
  {
    if (isMember(request.getRemoteAddr())) {
      chain.doFilter(request, response);
    } else {
      ((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN);
    }
  }

  private boolean isMember(String ip) throws IOException
  {
    InetAddress address = InetAddress.getByName(ip);
    if (NetworkInterface.getByInetAddress(address) != null) {
      return true;
    }
    try {
      ClusterManager clusterManager = (ClusterManager)NamingService.serverContext.lookup("JRunServer-Domain/ClusterManager");
      ArrayList hosts = clusterManager.getClusteredHostAddresses();
      for (int i = 0; i < hosts.size(); i++) {
        if (Arrays.asList(InetAddress.getAllByName((String)hosts.get(i))).contains(address)) {
          return true;
        }
      }
    } catch (NamingException e) {
      // no cluster manager: this host alone
    }
    return false;
  }

  public void destroy()
  {
  }
}
