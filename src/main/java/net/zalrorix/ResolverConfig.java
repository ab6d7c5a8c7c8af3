package net.zalrorix;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * The system's DNS servers, as dnsjava's ResolverConfig finds them.
 */
final class ResolverConfig {

	/**
	 * A single shared instance, created when the class loads.
	 */
	private static final ResolverConfig INSTANCE = new ResolverConfig();

	private ResolverConfig() {
	}

	static ResolverConfig getInstance() {
		return INSTANCE;
	}

	/** The first configured server's address, or null when none is configured. */
	String getServer() {
		// The list is read again from dnsjava on every call.
		List<InetSocketAddress> servers = org.xbill.DNS.ResolverConfig.getCurrentConfig().servers();
		// Only the first server is used. Its port is dropped, and the address is returned as
		// literal text.
		return servers.isEmpty() ? null : servers.get(0).getAddress().getHostAddress();
	}
}
