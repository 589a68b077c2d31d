/*
 * Serializable value holding a server's name, host and IP, as returned by getServerInfo across
 * RMI; nothing outside the class can change it after construction. Equality and hash use only name
 * and host, so two entries that differ only in IP are equal. The UNKNOWN_* placeholders come from
 * the resource bundle.
 */
package solberel.cluster;

import java.io.IOException;
import java.io.Serializable;

import solberel.util.NetUtil;
import solberel.util.RB;

/**
  Unchangeable ServerInfo object
*/
public final class ServerInfo implements Serializable {


  public static final String UNKNOWN_HOST = RB.getString(ServerInfo.class, "ClusterManager.unknownHost");
  public static final String UNKNOWN_NAME = RB.getString(ServerInfo.class, "ClusterManager.unknownServer");

  public static final String UNKNOWN_IP = RB.getString(ServerInfo.class, "ClusterManager.unresolvedIP");

  String m_name;
  String m_host;
  String m_ip;


  /**
   * Uses the placeholder name and host and resolves the IP of the placeholder host.
   */
  ServerInfo() {
    this(UNKNOWN_NAME, UNKNOWN_HOST);
  }

  ServerInfo(String name,String host) {
    m_name = name;
    m_host = host;

    // fall back to UNKNOWN_IP if the host can't be resolved
    try {
      // Any IOException while resolving, including an unknown host, leaves the IP as UNKNOWN_IP.
      m_ip = NetUtil.resolveIP(host);
    } catch (IOException ioe) {
      m_ip = UNKNOWN_IP;
    }
  }
    
  ServerInfo(String name,String host, String ip) {
    m_name=name;
    m_host=host;
    m_ip = ip;
  }
    
  /**
   * The IP plays no part here: ("s1", "h1") with a resolved IP equals ("s1", "h1") with
   * UNKNOWN_IP.
   */
  public boolean equals(Object obj) {
        boolean retVal = false;
        ServerInfo _si = null;
        if(obj != null && obj instanceof ServerInfo) {
            _si = (ServerInfo)obj;
        }
        if((_si != null) && (this.m_name.equals(_si.getName())) && (this.m_host.equals(_si.getHost()))) {
            retVal = true;
        }
        return retVal;
    }

  /** Equal objects (same name and host) hash alike. */
  public int hashCode() {
    return m_name.hashCode() * 31 + m_host.hashCode();
  }

  public String getName() {
    return m_name;
  }
    
  public String getHost() {
    return m_host;
  }

  public String getIP() {
    return m_ip;
  }

}
