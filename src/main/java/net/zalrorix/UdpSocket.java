package net.zalrorix;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.security.SecureRandom;

/**
 * Connectionless UDP exchange.
 */
final class UdpSocket extends NetChannel
{
	//true until SeedTask has seeded the random generator
	static volatile boolean seeded;	
	
	//picks the random local ports
	static SecureRandom random;		
	private boolean bound;

	static {
		random = new SecureRandom();
		seeded = true;

		Thread thread = new Thread(new SeedTask());    //seeds the generator on its own thread
		thread.start();
	}

	public UdpSocket(long endTime) throws IOException{
		super(DatagramChannel.open(), endTime);
	}

	/**
	 * Binds to a random local port.
	 */
	private void bindRandomPort(InetSocketAddress local)
	{
		//wait briefly for the seeding; if it is still running, leave the socket unbound
		if (seeded)
		{
			try
			{
				// This gives the seeding thread a brief chance to finish before a port is drawn.
				Thread.sleep(2);
			}
			catch (InterruptedException e) { ; }

			if (seeded)
			{
				return;
			}
		}

		DatagramChannel channel = (DatagramChannel) key.channel();
		int i;

		//ports from 1024 to 65534, at most 1024 tries
		for (i = 0; i < 1024; i++)
		{
			try
			{
				// nextInt(64511) yields 0..64510, so ports run from 1024 to 65534.
				int port = 1024 + random.nextInt(65535 - 1024);

				InetSocketAddress temp = null;
				if (local != null)
					temp = new InetSocketAddress(local.getAddress(), port);
				else
					temp = new InetSocketAddress(port);

				// port taken: try another one
				channel.socket().bind(temp);
				bound = true;
				break;
			}
			catch (SocketException e) { ; }
		}
	}

	/**
	 * Any failure while binding, connecting, sending or receiving returns null, and the channel is
	 * always cleaned up.
	 */
	static byte[] exchange(SocketAddress local, SocketAddress endpoint,	
			byte[] data, int max, long endTime) throws IOException
	{
		byte[] response = null;
		UdpSocket s = new UdpSocket(endTime);
		try
		{
			s.bind(local);
			s.connect(endpoint);
			s.send(data);
			response = s.receive(max);
		} catch (Exception e)
		{
			response = null;
		}
		finally
		{
			s.cleanup();
		}
		return response;
	}
	
	void bind(SocketAddress addr) throws SocketException
	{
		// A null address or port 0 asks for a random port. If that does not bind, a given address
		// is bound as it is, while a null address leaves the socket unbound.
		if (addr == null
				|| ( (addr instanceof InetSocketAddress) 
						&& ( ( (InetSocketAddress)addr).getPort() == 0) ) )
		{
			bindRandomPort( (InetSocketAddress)addr);
			if (bound)
				return;
		}
		if (addr != null)
		{
			((DatagramChannel) key.channel()).socket().bind(addr);
			bound = true;
		}
	}

	void send(byte[] data) throws IOException
	{
		((DatagramChannel) key.channel()).write(ByteBuffer.wrap(data));
	}
	
	/**
	 * Waits for a datagram over nio and returns at most maxLength bytes of it.
	 */
	byte[] receive(int maxLength) throws IOException
	{
		DatagramChannel channel = (DatagramChannel) key.channel();
		// DatagramChannel drops whatever part of a datagram does not fit, so longer replies are
		// truncated to maxLength.
		byte[] temp = new byte[maxLength];
		
		//wait until the channel is readable
		key.interestOps(SelectionKey.OP_READ);
		try
		{
			// This loops until the key turns readable; blockUntil is expected to throw once
			// endTime has passed.
			while ( ! key.isReadable() )
				blockUntil(key, endTime);
		}
		finally
		{
			if ( key.isValid() )
				key.interestOps(0);
		}
		long size = channel.read(ByteBuffer.wrap(temp));
		// An empty datagram counts as end of stream.
		if (size <= 0)
			throw new EOFException();
		// The result is copied so the array is exactly as long as the datagram received.
		byte[] data = new byte[(int) size];
		System.arraycopy(temp, 0, data, 0, (int) size);
		return data;
	}

	void connect(SocketAddress endpoint) throws IOException
	{
		// The socket is bound before connecting so that a random local port is tried first.
		if (!bound)
			bind(null);
		((DatagramChannel) key.channel()).connect(endpoint);
	}

	

	
}
