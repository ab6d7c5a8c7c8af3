package net.zalrorix;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Sends DNS queries to a single server over UDP.
 */
public class DnsResolver 
{
	
	private static String defaultHost = "localhost";

	private static int counter;

	//local address the query is sent from; never set, so any local port is used
	private InetSocketAddress localAddress;  

	//server that is queried
	private InetSocketAddress serverAddress;		

	//timeout in milliseconds
	private long timeoutMillis;

	private int flags;

	/**
	 * Uses a 10 second timeout. A null host falls back to the configured server,
	 * "0" and hosts that cannot be resolved fall back to the local host.
	 */
	public DnsResolver(String host, int flags) {
		try
		{
				// The same limit is used for every query, and it bounds the whole exchange,
				// including the wait for a reply.
				timeoutMillis = 10000;
				this.flags = 1;

				// no host given: use the configured server
				if (host == null)
				{
					host = ResolverConfig.getInstance().getServer();
					if (host == null)
						host = defaultHost;
				}
				this.flags = flags;
				InetAddress local = null;
				try {
					// The host "0" stands for this machine and skips name resolution.
					if(host.equals("0")){
						local = InetAddress.getLocalHost();
					}else{
						local = InetAddress.getByName(host);
					}
					
				} catch (Exception e) {
					// Any lookup failure falls back to the local host, so a server address is
					// always built unless getLocalHost itself throws.
					local = InetAddress.getLocalHost();
				}
				// Queries go to the standard DNS port 53.
				serverAddress = new InetSocketAddress(local,
						53);
			
			
		}
		catch (Exception e)
		{
			// Errors are only printed, so the resolver can be left without a server address.
			e.printStackTrace();
		}
	}

	private DnsMessage toMessage(byte[] request) throws IOException
	{
		return new DnsMessage(request);
	}
	
	private int maxPayloadSize(DnsMessage query)
	{	
		// 512 bytes is the classic upper size for a DNS message over UDP, and replies longer than
		// this are cut.
		return 512;
	}

	public DnsMessage query(DnsMessage query)  {
		DnsMessage response = null;

		byte[] out = query.toBytes(flags);
		int maxUDPSize = maxPayloadSize(query);

		// An absolute deadline is handed down so every later step waits only for whatever time is
		// left.
		long endTime = System.currentTimeMillis() + timeoutMillis;
		try {
			byte[] in = UdpSocket.exchange(localAddress, 
					serverAddress, out, maxUDPSize, endTime);
			// A null result from the exchange means it failed or timed out, and the caller sees
			// null.
			if (in == null) {
				response = null;
			} else {
				// A DNS header is 12 bytes, so anything shorter cannot be parsed.
				if (in.length < 12) {
					throw new IOException("invalid DNS header - too short");
				}
				response = toMessage(in);
			}
		} catch (IOException e) {
			// a failed exchange or an unusable reply yields null
		}

		return response;
	}
}
