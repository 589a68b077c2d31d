/*
 * Decides whether a remote IP address may reach the server, using the local machine's addresses
 * and two system properties read once at start-up. initialize builds the single shared instance;
 * init gathers the local IPs as trusted hosts and as ints, then reads jrun.subnet.restriction and
 * jrun.trusted.hosts. canAccess first checks the trusted list and then, when a subnet mask is set,
 * compares the address against each local address under that mask. getInstance returns null until
 * initialize has run.
 */
package solberel.kernel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import solberel.util.NetUtil;
import solberel.util.RB;

public class NetAccessController implements NetAccessConstants {

	private static NetAccessController m_instance = null;

	public static final String WIDE_OPEN = "*";
	public static final String LOCAL_ONLY = "";

	/**
	 * Zero means no subnet mask is set, so canAccess does no subnet comparison.
	 */
	private int maskAsInt = 0;

	private int [] LocalHostsAsInt = null;

	/**
	 * IP strings matched exactly by canAccess.
	 */
	private ArrayList trustedHosts = new ArrayList();

	/**
	 * Configured host names that could not be resolved, each kept once.
	 */
	private ArrayList unresolvedHosts = new ArrayList();

	/**
	 * Set to false only when either property equals "*".
	 */
	private boolean m_restrictAccess = true;

	public static void initialize() {
	    // Synchronized on the class so that concurrent first calls create and initialise one
	    // instance.
	    synchronized( NetAccessController.class ) {
	        if (m_instance == null) {
				m_instance = new NetAccessController();
				m_instance.init();
			}
	    }
	}

	public static NetAccessController getInstance() {
		return m_instance;
	}


	/**
	 * With a mask set, loopback is always allowed, and otherwise the local addresses are tried
	 * until one allows the address. Without a mask, only exact matches in trustedHosts pass.
	 */
	public boolean canAccess(String ipToCheck) {
		boolean _allowed = false;
		if (m_restrictAccess) {
			if (trustedHosts.contains(ipToCheck)) {
				_allowed = true;
			}
			else if (maskAsInt != 0) {
				int _ipToCheckAsInt = NetUtil.getIpAsInt(ipToCheck);

				// 2130706433 is 127.0.0.1
				if (_ipToCheckAsInt == 2130706433) {
					_allowed = true;
				}
				else {
					int i = 0;
					while ((i < LocalHostsAsInt.length) &&
						!_allowed) {
							_allowed = NetUtil.isSocketAccessAllowed(LocalHostsAsInt[i++], _ipToCheckAsInt, maskAsInt);
					}
				}
			}
		}
		else {
			_allowed = true;
		}
		return _allowed;
	}

	private void initializeLocalHostIps() {
		try {
			// Resolves every address registered for the local host name.
			InetAddress [] _addrLocal = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			if (_addrLocal != null) {
				// Only valid IPs fill the array, from the front; it is then cut to them.
				LocalHostsAsInt = new int [_addrLocal.length];
				int k = 0;
				for (int i=0;i<_addrLocal.length;i++) {
					String _ip = _addrLocal[i].getHostAddress();
					if (NetUtil.validateHostIp(_ip)) {
						trustedHosts.add(_ip);
						LocalHostsAsInt[k] = NetUtil.getIpAsInt(_ip);
						k++;
					}
				}
				// With no valid IP it stays null, so that init falls back to loopback.
				LocalHostsAsInt = k == 0 ? null : Arrays.copyOf(LocalHostsAsInt, k);
			}
			else {
				System.out.println(RB.getString(this, "NetAccessController.UnresolvedLocalHost"));
			}
		}
		catch(UnknownHostException uhe) {
			System.out.println(RB.getString(this, "NetAccessController.UnresolvedLocalHost"));
		}
	}


	private void init() {
		initializeLocalHostIps();

		// Loopback becomes the only local address when no valid local IP was found.
		if (LocalHostsAsInt == null) {
			LocalHostsAsInt = new int [1];
			// 127.0.0.1
			LocalHostsAsInt[0] = 2130706433;
		}

		String _mask = System.getProperty("jrun.subnet.restriction");
		String _hosts = System.getProperty("jrun.trusted.hosts");

		if (_mask != null) {
			_mask = _mask.trim();
		}
		if (_hosts != null) {
			_hosts = _hosts.trim();
		}


		// When both properties are unset or blank, loopback and the local IPs are trusted. When
		// either is "*", access is unrestricted even if the other is set. Otherwise loopback, the
		// mask and the listed hosts all apply.
		if ((_mask == null || _mask.equals("")) && (_hosts == null || _hosts.equals(""))) {
			// if no params at all are set, then allow this server only to the local machine
			trustedHosts.add("127.0.0.1");
		}
		else if ((_mask != null && _mask.equals(WIDE_OPEN)) || (_hosts != null && _hosts.equals(WIDE_OPEN))) {
			// server controlled wide open
			m_restrictAccess = false;
		}
		else {
			// add the localhost always
			trustedHosts.add("127.0.0.1");

			// the user may have limited the acess using a mask param
			if (_mask != null && !_mask.equals(LOCAL_ONLY) && !_mask.equals(WIDE_OPEN)) {
				maskAsInt = NetUtil.getMaskAsInt(_mask);
			}

			// the user has defined a list of trusted hosts allowed to do things this server
			if (_hosts != null && !_hosts.equals(LOCAL_ONLY) && !_hosts.equals(WIDE_OPEN)) {
				StringTokenizer _st = new StringTokenizer(_hosts,",",false);
				while (_st.hasMoreTokens()) {
					String _resolvedIP = null;
					String _trustedHost = _st.nextToken();
					_trustedHost = _trustedHost.trim();

					// A token that is not an IP is looked up: "localhost" in any case maps to
					// loopback, and other names are resolved through NetUtil.
					if (!NetUtil.validateHostIp(_trustedHost)) {
						try {
							if (_trustedHost.equalsIgnoreCase("localhost")) {
								_resolvedIP = "127.0.0.1";
							}
							else {
								_resolvedIP = NetUtil.resolveIP(_trustedHost);
							}
						}
						catch(UnknownHostException uhe) {
							System.out.println(RB.getString(this, "NetAccessController.UnresolvedHost", _trustedHost));
							_resolvedIP = null;
						}
					}
					else {
						_resolvedIP = _trustedHost;
					}

					// Resolved addresses are added once; names that failed to resolve go to
					// unresolvedHosts instead.
					if (_resolvedIP != null) {
						if (!trustedHosts.contains(_resolvedIP)) {
							trustedHosts.add(_resolvedIP);
						}
					}
					else {
						if (!unresolvedHosts.contains(_trustedHost)) {
							unresolvedHosts.add(_trustedHost);
						}
					}

				}
			}
		}
	}

}
