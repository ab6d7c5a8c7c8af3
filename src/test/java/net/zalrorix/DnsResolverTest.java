package net.zalrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.Function;

import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/** DnsResolver against a one-shot DNS peer on 127.0.0.1:53 (the port DnsResolver always uses). */
public class DnsResolverTest {

	/**
	 * The fake server puts this address into its A record, and the first test compares it as a
	 * dotted string.
	 */
	private static final String ANSWER = "127.0.0.9";

	/** Sends one query to a peer that answers it with reply(query), or not at all when that is null. */
	private static DnsMessage ask(Function<Message, byte[]> reply) throws Exception {
		// Bound before the query is sent, so the datagram has somewhere to land.
		final DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
		Thread thread = new Thread(() -> {
			try {
				DatagramPacket in = new DatagramPacket(new byte[512], 512);
				peer.receive(in);
				// copyOf trims the 512-byte buffer to the bytes actually received before dnsjava
				// parses them.
				byte[] out = reply.apply(new Message(java.util.Arrays.copyOf(in.getData(), in.getLength())));
				if (out != null)
					peer.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
			} catch (Exception e) {
				// closed after the exchange
			}
		});
		thread.start();
		try {
			Message query = Message.newQuery(Record.newRecord(Name.fromString("wifi.test."), Type.A, DClass.IN));
			return new DnsResolver("127.0.0.1", 0x0100).query(new DnsMessage(query.toWire()));
		} finally {
			// Closing the socket makes a pending receive throw, which the catch swallows, so the
			// thread ends even when no query arrived and join returns.
			peer.close();
			thread.join();
		}
	}

	@Test
	public void answeredQueryReturnsParsedReply() throws Exception {
		DnsMessage reply = ask(q -> {
			// The reply reuses the query ID, sets the QR response flag and echoes the question, as
			// a DNS response does.
			Message r = new Message(q.getHeader().getID());
			r.getHeader().setFlag(Flags.QR);
			r.addRecord(q.getQuestion(), Section.QUESTION);
			try {
				r.addRecord(new ARecord(q.getQuestion().getName(), DClass.IN, 60, InetAddress.getByName(ANSWER)), Section.ANSWER);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return r.toWire();
		});
		Message parsed = new Message(reply.toBytes(0));
		assertEquals(ANSWER, ((ARecord) parsed.getSection(Section.ANSWER).get(0)).getAddress().getHostAddress());
	}

	@Test
	public void unansweredQueryTimesOutToNull() throws Exception {
		assertNull(ask(q -> null));
	}

	@Test
	public void replyShorterThanHeaderIsNull() throws Exception {
		// Eleven bytes is one short of the 12-byte DNS header.
		assertNull(ask(q -> new byte[11]));
	}
}
